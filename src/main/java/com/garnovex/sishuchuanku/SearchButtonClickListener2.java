package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.activity.SearchResultActivity;

public final class SearchButtonClickListener2
        implements View.OnClickListener
{
    final NavigationFrameActivity activity;

    public SearchButtonClickListener2(NavigationFrameActivity paramNavigationFrameActivity)
    {
    	activity = paramNavigationFrameActivity;
    }

    @Override
    public final void onClick(View paramView)
    {
    	// The keyword is trimmed, so input of only spaces counts as empty and shows a toast
    	// instead of opening results.
    	String str = activity.etKeyword.getText().toString().trim();
      if ((str == null) || (str.equals("")))
      {
        Toast localToast = Toast.makeText(activity.mContext, R.string.strNohasInputkey, Toast.LENGTH_SHORT);
        localToast.show();
      }
      else
      {
        Intent localIntent1 = new Intent();
        localIntent1.setClass(activity.getApplicationContext(), SearchResultActivity.class);
        // The trimmed keyword travels under the extra name "key".
        localIntent1.putExtra("key", str);
        activity.startActivity(localIntent1);
      }
    }
}
