/*
 * Refreshes the search result list when message 3 arrives, which KeywordSearchTask sends after
 * filling bookItemList; other message codes are ignored.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;

import com.garnovex.sishuchuanku.activity.SearchResultActivity;

public final class SearchResultHandler extends Handler {
	
    public SearchResultHandler(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 3:
        	activity.refreshListViewData();
            break;
        }
    }
    
    final SearchResultActivity activity;

}
