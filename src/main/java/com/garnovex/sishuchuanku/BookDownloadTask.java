package com.garnovex.sishuchuanku;

import android.os.Message;
import android.util.Log;

import com.garnovex.sishuchuanku.service.DownloadService;

public final class BookDownloadTask implements Runnable {
    private DownloadService service;
    private String bookId;

    public BookDownloadTask(DownloadService downloadService, String id) {
        this.service = downloadService;
        this.bookId = id;
    }

    @Override
    public final void run() {
        int taskId;
        StringBuilder urlBuilder = new StringBuilder().append(BookUrlPaths.getHost(this.service.getApplicationContext()));
        String id = this.bookId;
        String downloadPath;
        if (id == null) {
            Log.v("BookConst", "[mkDownloadBookUrl] Invalid param, bookId: " + id);
            downloadPath = null;
        } else {
            downloadPath = "/book/filedown/?id=" + id;
        }
        String url = urlBuilder.append(downloadPath).toString();
        String saveId = this.bookId;
        String dst;
        if (saveId == null) {
            Log.v("BookConst", "[mkBookSaveUri] Invalid param, bookId: " + saveId);
            dst = null;
        } else {
            String savePath = BookUrlPaths.getSaveFilePath() + saveId + ".zip";
            dst = "file://" + savePath;
        }
        BookItem bookItem = BookItemManager.getInstance(this.service.getApplicationContext()).getBookItem(this.bookId);

        // The record is made under the map's lock, which the task's own reports wait for, so they
        // find it even when the transfer ends before startTask returns.
        synchronized (this.service.pendingTasks) {
            try {
                int callbackId = DownloadService.getBkServiceOf(this.service).registerCallback(DownloadService.getBookCallback(this.service));
                taskId = DownloadService.getBkServiceOf(this.service).startTask(url, dst, true, true, callbackId, null);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from registering or starting is turned into -111, the same code
                // the listener receives for a failed start.
                taskId = -111;
            }

            if (taskId < 0) {
                DownloadService.getLogger().debug("Failed to download book task");
                // The listener is told only while the book list is not destroyed; otherwise
                // message 9 carries the book name to the UI handler, if there is one.
                if (DownloadService.getDownloadListenerOf(this.service) != null && !BookListManager.isDestroy) {
                    DownloadService.getDownloadListenerOf(this.service).sendErrorMessage(-111, this.bookId, null);
                } else if (this.service.uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 9;
                    msg.obj = bookItem.bookName;
                    this.service.uiHandler.sendMessage(msg);
                }

                bookItem.bookStatus = 0;
            } else {
                if (DownloadService.getDownloadListenerOf(this.service) != null && !BookListManager.isDestroy) {
                    DownloadService.getDownloadListenerOf(this.service).markDownloading(taskId, this.bookId);
                }

                bookItem.bookStatus = 1;
                // Stored as the text of milliseconds since the epoch.
                bookItem.downloadTime = String.valueOf(System.currentTimeMillis());
                BookItemManager.getInstance(this.service.getApplicationContext()).updateBookItem(bookItem);
                this.service.pendingTasks.put(taskId, this.bookId);
            }
        }
    }
}
