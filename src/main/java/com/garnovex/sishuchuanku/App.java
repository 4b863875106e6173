package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen. It hands over to AppStartHandler, which opens the reader when the intent
 * carries a book_id (the widget path) and the bookshelf otherwise, then finishes this activity.
 */
public class App extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppStartHandler(this).sendEmptyMessage(3);
    }
}
