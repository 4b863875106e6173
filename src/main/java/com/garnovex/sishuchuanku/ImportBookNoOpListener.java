/*
 * Dialog button listener whose onClick does nothing, so the dialog's own handling of the button
 * press is the only effect.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;

import com.garnovex.sishuchuanku.activity.ImportBookActivity;

public final class ImportBookNoOpListener implements DialogInterface.OnClickListener {
    final ImportBookActivity activity;
    public ImportBookNoOpListener(ImportBookActivity activity){
        super();
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do...
    }
}
