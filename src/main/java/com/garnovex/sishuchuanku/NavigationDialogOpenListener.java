/*
 * Builds and shows a fresh navigation dialog on each click and stores it, with its button list, on
 * the activity, so NavigationItemClickListener can dismiss it and act on the chosen row.
 */
package com.garnovex.sishuchuanku;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class NavigationDialogOpenListener
        implements View.OnClickListener
{
    final NavigationFrameActivity activity;

    public NavigationDialogOpenListener(NavigationFrameActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
    	activity.NavigationDialog = new Dialog(activity.mContext);
    	activity.NavigationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	activity.NavigationDialog.setCanceledOnTouchOutside(true);
    	activity.NavigationDialog.setContentView(R.layout.navigation_layout);
      Window window = activity.NavigationDialog.getWindow();
      activity.btnList = ((ListView)activity.NavigationDialog.findViewById(R.id.btn_list));
      activity.btnList.setOnItemClickListener(activity.btnChooseListener);
      // The width is a third of the value getScreenHeight returns, and the vertical offset is the
      // height of llNavigation; both are set on the window's attribute object.
      WindowManager.LayoutParams params = window.getAttributes();
      window.setBackgroundDrawable(null);
      window.setGravity(85);
      params.width = DownloadProgressListener.getScreenHeight(activity.mContext, false) / 3;
        params.y = activity.llNavigation.getHeight();
      // The button data is built only when the list is null or empty, and reused on later opens.
      if ((activity.navigationBtnList == null) || (activity.navigationBtnList.size() <= 0))
    	  activity.initNavigationBtnData();
      activity.btnList.setAdapter(new IconTextAdapter(activity.mContext, activity.navigationBtnList));
      activity.NavigationDialog.show();
    }
}
