/*
 * Click listener that closes the import activity it holds by calling finish on every click,
 * whatever view was clicked.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

import com.garnovex.sishuchuanku.activity.ImportBookActivity;

public final class ImportBookFinishListener implements View.OnClickListener {
    final ImportBookActivity activity;
    public ImportBookFinishListener(ImportBookActivity activity){
        super();
        this.activity = activity;
    }
    
    public final void onClick(View v) {
        activity.finish();
    }
}
