/*
 * Keeps decoded logo bitmaps in memory by book id, and returns a default bitmap for any id it does
 * not hold. The first instance(context) call builds the one shared cache: it reads every book from
 * BookDbHelper, decodes each existing logo file into logoMap, and lists in needDownloadBookLogo
 * the ids whose file is absent. addBookLogo loads one more logo later. releaseMemory recycles the
 * bitmaps, drops both collections and clears the static instance, so the next instance call
 * rebuilds the cache from the database.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class BookLogoCache {
    public static BookLogoCache instance = null;
    public static Context mCtx=null;
    // default one
    private Bitmap defaultLogo;
    // book id, bitmap
    private Map logoMap;
    // book ids without a cached logo file
    private ArrayList needDownloadBookLogo;

    public static BookLogoCache instance(Context context) {
        // Replaced on every call, even when the cache already exists. The constructor reads the
        // database and resources through it, so it must be set before construction.
        mCtx = context;
        if (instance == null) {
            instance = new BookLogoCache();
        }
        return instance;
    }

    private BookLogoCache() {
        initialBookLogo();
        defaultLogo = BitmapFactory.decodeResource(mCtx.getResources(),
                R.drawable.default_favicon);
    }

    /**
     * A null id, an unknown id, or an id whose file failed to decode all return defaultLogo.
     */
    public Bitmap getBookLogo(String bookId) {
        if (bookId == null) {

            Log.e(BookLogoCache.class.getSimpleName(), (new StringBuilder()).append(
                    "[getBookLogo] invalid param, bookId: ").append(bookId).toString());
            return defaultLogo;
        }
        if (logoMap != null && logoMap.containsKey(bookId)) {
            return (Bitmap) logoMap.get(bookId);
        } else {

            return defaultLogo;
        }
    }

    /**
     * Does nothing when the path is empty, the file is absent or decoding fails. An id already in
     * the map gets its bitmap replaced, and the id is not removed from the download list.
     */
    public void addBookLogo(String bookId) {
        String logoPath = BookUrlPaths.mkLogoFilePath(bookId);
        if (logoPath != null && logoPath.length() > 0 && BookDbHelper.fileIsExist(logoPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(logoPath);
            if (bitmap != null) {
                logoMap.put(bookId, bitmap);
                return;
            }
        }
    }

    public ArrayList getNeedDownloadLogo() {
        return needDownloadBookLogo;
    }

    /**
     * Each cached bitmap is recycled before the map is cleared, so a bitmap a caller got from
     * getBookLogo must not be drawn after this call.
     */
    public void releaseMemory() {
        if (logoMap != null) {
            Set set = logoMap.keySet();
            Iterator iterator = set.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                String bookId = (String) iterator.next();
                if (logoMap.get(bookId) != null) {
                    Bitmap bitmap = (Bitmap) logoMap.get(bookId);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            } while (true);
            set.clear();
            logoMap.clear();
            logoMap = null;
        }
        // An empty list is kept as it is rather than set to null.
        if (needDownloadBookLogo != null && needDownloadBookLogo.size() > 0) {
            needDownloadBookLogo.clear();
            needDownloadBookLogo = null;
        }
        if (defaultLogo != null && !defaultLogo.isRecycled()) {
            defaultLogo.recycle();
            defaultLogo = null;
        }
        instance = null;
    }

    private void initialBookLogo() {
        ArrayList books = BookDbHelper.readAllBooks(mCtx.getContentResolver());
        logoMap = new HashMap();
        needDownloadBookLogo = new ArrayList();
        if (books != null && books.size() > 0) {
            Iterator iterator = books.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                BookItem bookItem = (BookItem) iterator.next();
                // Books with logoDefault 0 are neither loaded nor queued, so getBookLogo gives
                // them the default.
                if (bookItem.logoDefault != 0) {

                    String logoPath = BookUrlPaths.mkLogoFilePath(bookItem.bookId);
                    if (logoPath != null && logoPath.length() > 0 && BookDbHelper.fileIsExist(logoPath)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(logoPath);
                        // A file that exists but fails to decode is neither cached nor queued for
                        // download.
                        if (bitmap != null) {
                            logoMap.put(bookItem.bookId, bitmap);
                        }
                    } else {
                        needDownloadBookLogo.add(bookItem.bookId);
                    }
                }

            } while (true);
        }
    }
}
