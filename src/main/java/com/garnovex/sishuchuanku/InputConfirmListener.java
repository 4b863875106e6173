/*
 * Dialog button listener that reads the current text of its EditText and hands it to the
 * InputCallback; it ignores which, so every button it is set on does the same.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;
import android.widget.EditText;

public final class InputConfirmListener implements DialogInterface.OnClickListener {
    private EditText input;
    private InputCallback callback;

    public InputConfirmListener(InputCallback callback, EditText et) {
        this.callback = callback;
        this.input = et;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.callback.callback(this.input.getText().toString());
    }
}
