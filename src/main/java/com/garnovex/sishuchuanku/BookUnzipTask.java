/*
 * Runs once a book's archive is on disk. It extracts the archive into the book's folder, has the
 * service load the book's property data and removes the archive. It then fetches the logo when the
 * book's logoDefault is non-zero.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class BookUnzipTask implements Runnable {
    private String bookId;
    private DownloadService service;

    public BookUnzipTask(DownloadService service, String bookId) {
        this.service = service;
        this.bookId = bookId;
    }

    @Override
    public final void run() {
        String zipPath = BookUrlPaths.mkZipBookFilePath(this.bookId);
        String bookPath = BookUrlPaths.mkBookFilePath(this.bookId);
        BookItem bookItem = BookItemManager.getInstance(
                service.getApplicationContext()).getBookItem(this.bookId);
        // An extraction failure is only printed; loading, deletion and the logo check below still
        // run.
        try {
            ParseUtil.unzip(zipPath, bookPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        service.loadProperty(this.bookId);
        service.deleteBookZip(this.bookId);
        if (bookItem.logoDefault != 0) {
            service.downloadLogoIfMissing(this.bookId);
        }
    }
}
