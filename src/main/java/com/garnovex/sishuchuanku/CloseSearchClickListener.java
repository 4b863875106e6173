/*
 * Closes the search result screen when its bound view is clicked, returning to the activity below
 * it.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.SearchResultActivity;

public final class CloseSearchClickListener implements View.OnClickListener {

	public CloseSearchClickListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

	final SearchResultActivity activity;

}
