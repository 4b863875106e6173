/*
 * Dialog click handler that finishes the App activity whichever button was pressed, since the
 * which argument is ignored.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

final class FinishAppListener implements DialogInterface.OnClickListener {
    private App app;

    FinishAppListener(App app) {
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        app.finish();
    }
}
