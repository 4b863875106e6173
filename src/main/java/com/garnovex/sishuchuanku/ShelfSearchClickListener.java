/*
 * Starts a search from the keyword box: a trimmed entry that is empty shows a toast, and anything
 * else opens SearchResultActivity with the keyword in the "key" extra.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.activity.SearchResultActivity;

public final class ShelfSearchClickListener
        implements View.OnClickListener
{
    final NavigationFrameActivity activity;

    public ShelfSearchClickListener(NavigationFrameActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
    	// Because the text is trimmed first, input made only of spaces counts as empty.
    	String keyword = activity.etKeyword.getText().toString().trim();
      if ((keyword == null) || (keyword.equals("")))
      {
        Toast.makeText(activity.mContext, R.string.strNohasInputkey, Toast.LENGTH_SHORT).show();
      }
      else
      {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), SearchResultActivity.class);
        intent.putExtra("key", keyword);
        activity.startActivity(intent);
      }
    }
}
