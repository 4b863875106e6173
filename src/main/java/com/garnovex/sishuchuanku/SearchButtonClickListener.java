/*
 * Starts a keyword search from the input box: the text is trimmed, an empty value only shows a
 * toast, and any other value is stored on the activity before the search runs.
 */
package com.garnovex.sishuchuanku;

import android.view.View;
import android.widget.Toast;

import com.garnovex.sishuchuanku.activity.SearchResultActivity;

public final class SearchButtonClickListener implements View.OnClickListener {
	public SearchButtonClickListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String keyword = activity.key.getText().toString().trim();
		if(keyword == null || keyword.equals("")){
			Toast.makeText(activity, R.string.keyword_cannot_be_null, Toast.LENGTH_SHORT).show();
		}else{
			// Assigned first, because KeywordSearchTask reads keyword from the activity.
			activity.keyword = keyword;
			activity.searchKeyword();
		}
	}
	final SearchResultActivity activity;
}
