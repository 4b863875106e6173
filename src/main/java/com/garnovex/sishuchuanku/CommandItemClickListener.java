/*
 * Forwards a row tap to BookListManager.commandDialog only while the manager's list type is 2;
 * taps in other list types are ignored.
 */
package com.garnovex.sishuchuanku;

import android.view.View;
import android.widget.AdapterView;

final class CommandItemClickListener implements AdapterView.OnItemClickListener {
    private final BookListManager manager;

    CommandItemClickListener(final BookListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (manager.listViewType == 2) {
            manager.commandDialog(position);
        }
    }
}
