/*
 * Creates the "uclientconf.db" database at version 1 with a single OMSConfTable. Each row holds a
 * group, a name and a text value, all defaulting to empty. An upgrade only logs the two versions
 * and leaves the stored data unchanged.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class ConfDbHelper extends SQLiteOpenHelper {

    public ConfDbHelper(Context context)
    {
        super(context, "uclientconf.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        Log.d("OMSConfDBHelper", "onCreate");
        db.execSQL("CREATE TABLE  OMSConfTable (_id INTEGER NOT NULL PRIMARY KEY,confgroup TEXT DEFAULT \"\",name TEXT DEFAULT \"\",value TEXT DEFAULT \"\");");
    }

    @Override
    public final void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i("OMSConfDBHelper", (new StringBuilder("Upgrading database from version ")).append(oldVersion).append(" to ").append(newVersion).append(".").toString());
    }
}
