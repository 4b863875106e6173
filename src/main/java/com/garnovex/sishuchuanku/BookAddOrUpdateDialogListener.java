/*
 * When a dialog click comes in, the book is stored in the book manager, either added or updated,
 * then its download is started and a toast confirms it. The only state is the three values passed
 * to the constructor.
 */
package com.garnovex.sishuchuanku;

import android.content.DialogInterface;
import android.widget.Toast;

import com.garnovex.sishuchuanku.activity.OnlineActivity;
import com.garnovex.sishuchuanku.service.DownloadService;

public final class BookAddOrUpdateDialogListener implements DialogInterface.OnClickListener {
    final OnlineActivity activity;
    final BookItem bookItem;
    final int addOrUpdate;

    public BookAddOrUpdateDialogListener(OnlineActivity activity, BookItem bookItem, int addOrUpdate) {
        this.activity = activity;
        this.bookItem = bookItem;
        this.addOrUpdate = addOrUpdate;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing happens for a null or empty book id: no store, no download and no toast.
        if ((bookItem.bookId != null) && (bookItem.bookId.length() > 0)) {
            bookItem.bookStatus = 0;
            // 0 adds and 1 updates; any other value skips the store but still starts the download.
            if (addOrUpdate == 0) {
                BookItemManager.getInstance(activity.getApplicationContext())
                        .addBookItem(bookItem);
            } else if (addOrUpdate == 1) {
                BookItemManager.getInstance(activity.getApplicationContext())
                        .updateBookItem(bookItem);
            }
            DownloadService.getInstance().downloadBook(bookItem.bookId);
            String message = activity.mContext.getString(R.string.msg_addBook_main_success);
            // The template's "{0}" placeholder becomes the book name, so "{0} ready" would become
            // "Tang Poems ready".
            message = message.replace("{0}", bookItem.bookName);
            Toast.makeText(activity.mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
