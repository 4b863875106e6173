/*
 * Runnable that starts downloading a book's property file from the host into its save URI and
 * records the outcome on the reading activity. The returned task id is stored on the activity. The
 * shared static loadDirState becomes 0 when the id is negative and 1 when the download has
 * started; LoadPropertyTask sets the same field to 2 or 0.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

public final class DownloadPropertyTask implements Runnable {
    final ReadBookContentActivity activity;
    final String bookId;
    
    public DownloadPropertyTask(ReadBookContentActivity activity, String bookId){
        this.activity = activity;
        this.bookId = bookId;
    }
    
    public final void run() {
        try {
            String propertyUrl = BookUrlPaths.getHost(activity.mContext) + BookUrlPaths.mkBookPropertyUrl(bookId);
            String propertySaveUri = BookUrlPaths.mkSavePropertyUri(bookId);
            activity.downloadPropertyTaskId = activity.m_SH.startMtDownload(propertyUrl, 
                    propertySaveUri, 
                    false, 
                    false, 
                    null,
                    null);
            
            if (activity.downloadPropertyTaskId < 0) {
                ReadBookContentActivity.log.debug("Failed to download chapter task!");
                ReadBookContentActivity.loadDirState = 0;//download Filed
            }else{
                ReadBookContentActivity.loadDirState = 1;//downloading
            }
        } catch (Exception e) {
            // Exceptions are only printed and leave loadDirState at its previous value.
            e.printStackTrace();
        }
    }
}
