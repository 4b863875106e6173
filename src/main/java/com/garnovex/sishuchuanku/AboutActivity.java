package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen, opened from the bookshelf menu; its one button closes it.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        findViewById(R.id.about_close).setOnClickListener(new AboutFinishListener(this));
    }
}
