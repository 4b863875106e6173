package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.ChoiceChapterActivity;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * Queues the download of a book's property file for the chapter list and records the result in
 * the reader's loadDirState: 0 if it could not be queued, 1 while downloading.
 */
public final class ChapterPropertyDownloadTask implements Runnable {
    final ChoiceChapterActivity activity;
    final String bookId;
    
    public ChapterPropertyDownloadTask(ChoiceChapterActivity activity, String bookId){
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
                ChoiceChapterActivity.log.debug("Failed to download property task!");
                ReadBookContentActivity.loadDirState = 0;
            }else{
                ReadBookContentActivity.loadDirState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
