/*
 * A content observer whose only response to a change is a debug log. The service argument is
 * accepted but not kept.
 */
package com.garnovex.sishuchuanku;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.garnovex.sishuchuanku.service.BkService;

public final class UserIdObserver extends ContentObserver {
    public UserIdObserver(BkService service, Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
        Log.d("BkService", "User id changed !");
    }
}
