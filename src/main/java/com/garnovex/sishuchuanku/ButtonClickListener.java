/*
 * Routes a click on a MessageDialog button to the Message prepared for that button, if any. It
 * then always dismisses the dialog, so a button with no listener still closes it.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    private MessageDialog dialog;

    ButtonClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (v == this.dialog.positiveButton && this.dialog.positiveMessage != null) {
            this.dialog.positiveMessage.sendToTarget();
        } else if (v == this.dialog.negativeButton && this.dialog.negativeMessage != null) {
            this.dialog.negativeMessage.sendToTarget();
        }
        this.dialog.dismiss();
    }
}
