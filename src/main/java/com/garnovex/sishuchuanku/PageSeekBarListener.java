/*
 * Links the page seek bar to the reader: while the user drags, only the page label changes; on
 * release, the move direction is recorded and the chosen page is loaded.
 */
package com.garnovex.sishuchuanku;

import android.widget.SeekBar;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * SeekBar 进度条监听
 */
public final class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
    public PageSeekBarListener(ReadBookContentActivity activity) {
		this.activity = activity;
	}
	@Override
    public final void onProgressChanged(SeekBar seekBar, int nPage, boolean fromUser) {
		if(fromUser){
			// Progress is zero-based, so progress 4 with nTotalPage 10 shows 5/10.
			nPage++;
			String sCurPage =nPage  + "/" + activity.nTotalPage ;
			activity.pageInfoView.setText(sCurPage);
		}
    }
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int nPage = seekBar.getProgress();
		// 1 marks a move to a later page and 2 to an earlier one; 10000 marks no change and skips
		// loading below.
		if(activity.nCurPage<nPage){
			activity.gestureType = 1;
		}else if(activity.nCurPage>nPage){
			activity.gestureType = 2;
		}else{
			// 页码未变，不翻页
			activity.gestureType = 10000;
		}
		activity.nCurPage = nPage;
		
		if(activity.gestureType != 10000){
			activity.loadCurPage();
		}
		activity.disableDispatchEvent = true;
	}
	final ReadBookContentActivity activity;

}
