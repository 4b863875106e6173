/*
 * Reacts to a change in the configuration provider by re-reading the account group's logon name,
 * password and passport and pushing them into the service. The query filters on confgroup
 * "account" and the three names, and the loop copies each row's value into the matching local. The
 * download manager gets the credentials and passport, and the HTTP client manager gets the
 * passport.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.garnovex.sishuchuanku.service.BkService;

public final class AccountObserver extends ContentObserver {
    private BkService service;

    public AccountObserver(BkService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange) {
        ContentResolver contentResolver = this.service.getContentResolver();
        Cursor cursor = null;
        // Each value starts empty, so a name with no row in the provider is pushed as an empty
        // string.
        String passport = "";
        String password = "";
        String logonName = "";
        try {
            cursor = contentResolver.query(ConfStore.CONF_URI, null,
                    "confgroup=\"account\" and (name=\"logonname\" or name=\"userpassword\" or name=\"passport\")",
                    null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // If several rows share a name, the value of the last row read wins.
                do {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if ("logonname".equals(name)) {
                        logonName = value;
                    } else if ("userpassword".equals(name)) {
                        password = value;
                    } else if ("passport".equals(name)) {
                        passport = value;
                    }
                } while (cursor.moveToNext());
            }
            cursor.deactivate();
        } catch (Exception e) {
            // A failure stops reading. Values copied before it are kept and still pushed below.
            Log.e("BkService", "Exception:", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        // Whatever was read so far is pushed on, even after a failure
        this.service.downloadManager.setCredentials(logonName, password);
        this.service.downloadManager.setPassport(passport);
        this.service.httpClientManager.setPassport(passport);
    }
}
