/*
 * When run, deletes the archive path built from the book id, using BookDbHelper.deleteDirectory.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class BookZipDeleteTask implements Runnable {
    private String bookId;

    public BookZipDeleteTask(DownloadService service, String bookId) {
        this.bookId = bookId;
    }
    
    @Override
    public final void run() {
        BookDbHelper.deleteDirectory(BookUrlPaths.mkZipBookFilePath(this.bookId));
    }
}
