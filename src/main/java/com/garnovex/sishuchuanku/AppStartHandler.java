/*
 * Handles the startup message (what 3) by choosing the first screen and closing the launching
 * activity. If the app's intent carries a non-empty "book_id", the reader opens on that book.
 * Otherwise, including when there is no intent, the navigation frame opens. Other message codes
 * are ignored.
 */
package com.garnovex.sishuchuanku;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

final class AppStartHandler extends Handler {
    private App app;

    AppStartHandler(App app) {
        this.app = app;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                Intent intent = app.getIntent();
                if (intent != null) {
                    String bookId = intent.getStringExtra("book_id");
                    if (bookId == null || bookId.length() <= 0) {
                        Intent shelfIntent = new Intent();
                        shelfIntent.setClass(app, NavigationFrameActivity.class);
                        app.startActivity(shelfIntent);
                    } else {
                        Intent readerIntent = new Intent();
                        readerIntent.putExtra("book_id", bookId);
                        readerIntent.setClass(app, ReadBookContentActivity.class);
                        app.startActivity(readerIntent);
                    }
                } else {
                    Intent shelfIntent = new Intent();
                    shelfIntent.setClass(app, NavigationFrameActivity.class);
                    app.startActivity(shelfIntent);
                }
                // Runs after either start, so the launching activity does not remain behind the
                // new screen.
                app.finish();
                break;
            }
        }
    }
}
