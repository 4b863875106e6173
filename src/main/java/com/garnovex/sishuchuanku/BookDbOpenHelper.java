/*
 * Creates and migrates the local SQLite store for shelf books and their chapters. onCreate builds
 * the two tables, book_item and book_chapter, on a fresh install. onUpgrade migrates an older file
 * in place so that existing rows survive.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garnovex.sishuchuanku.core.storage.BookProvider;

public final class BookDbOpenHelper extends SQLiteOpenHelper {

    public BookDbOpenHelper(BookProvider bookProvider, Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {	
	  // The helper always opens at schema version 2, whatever version is passed in. A file created
	  // at version 1 therefore goes through onUpgrade once.
	  super(context, name, null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        Log.d("SQLOpenHelper", "SQL created");
        db.execSQL("CREATE TABLE book_item (_id INTEGER NOT NULL PRIMARY KEY,book_name TEXT DEFAULT\"\",book_author TEXT DEFAULT\"\",book_id TEXT DEFAULT\"\",book_status INTEGER DEFAULT0,chapter_num INTEGER DEFAULT0,download_size INTEGER DEFAULT0,file_encode TEXT DEFAULT\"\",file_size INTEGER DEFAULT0,free_item INTEGER DEFAULT0,is_finished INTEGER DEFAULT0,is_update INTEGER DEFAULT0,readed_chapter INTEGER DEFAULT0,book_off_set INTEGER DEFAULT0,logo_default INTEGER DEFAULT0,show_tutorial INTEGER DEFAULT0,time_stamp TEXT DEFAULT\"\",updated_info TEXT DEFAULT\"\",download_time TEXT DEFAULT\"\",updated_time TEXT DEFAULT\"\");");
        db.execSQL("CREATE TABLE book_chapter (_id INTEGER NOT NULL PRIMARY KEY,book_id TEXT DEFAULT\"\",chaper_id INTEGER DEFAULT\"\",chapter_name TEXT DEFAULT\"\",time_stamp TEXT DEFAULT\"\");");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.e("SQLOpenHelper", (new StringBuilder("Upgrading database from version ")).append(oldVersion).append(" to ").append(newVersion).append(", which will save all old data").toString());
        // Version 1 databases lack download_time, so it is added with an empty default. Fresh
        // installs already get the column from onCreate, and no rows are dropped.
        if(oldVersion < 2)
            db.execSQL("ALTER TABLE book_item ADD download_time TEXT DEFAULT \"\";");
    }
}
