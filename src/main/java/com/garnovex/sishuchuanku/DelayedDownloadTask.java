/*
 * Runnable that waits one minute and then asks the download service to start an asynchronous
 * download for each book id in the list, in list order.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.service.DownloadService;

import java.util.ArrayList;
import java.util.Iterator;

public final class DelayedDownloadTask implements Runnable {
    final NavigationFrameActivity activity;
    final ArrayList list;
    public DelayedDownloadTask(NavigationFrameActivity activity, ArrayList bookIds){
        super();
        this.activity = activity;
        list = bookIds;
    }
    public final void run() {
        try {
            // This blocks whatever thread runs the task for 60,000 ms. An interrupt during the
            // wait lands in the catch, and then no download starts.
            Thread.sleep(60 * 1000);
            Iterator iterator = list.iterator();
            String bookId;
            while (iterator.hasNext()) {
                // Each element is cast to String. A non-String element throws ClassCastException,
                // which is logged and skips every remaining id.
                bookId = (String) iterator.next();
                DownloadService.getInstance().startDownloadAsync(bookId);
            }
        } catch (Exception e) {
            NavigationFrameActivity.log.debug(e.toString());
        }
    }
}
