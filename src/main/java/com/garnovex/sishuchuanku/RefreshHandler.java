/*
 * Redraws the manager's book list when it receives message 3, which both delete-confirm listeners
 * send after removing a book; other messages are ignored.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
    private final BookListManager manager;

    RefreshHandler(final BookListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {

        case 3:
            manager.refreshListView();
            break;
        }
    }
}
