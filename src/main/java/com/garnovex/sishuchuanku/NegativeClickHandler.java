/*
 * Handler that answers any message by calling the stored listener with the dialog and
 * BUTTON_NEGATIVE. MessageDialog takes its negative-button Message from it, so the listener runs
 * on this handler's looper.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class NegativeClickHandler extends Handler {
    private MessageDialog dialog;
    private DialogInterface.OnClickListener listener;

    NegativeClickHandler(MessageDialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.listener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
