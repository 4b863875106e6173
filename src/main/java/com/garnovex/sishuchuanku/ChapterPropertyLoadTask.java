/*
 * Reads the property file named by activity.propertyFilepath, parses it for activity.bookId,
 * records the outcome in loadDirState and posts message 3 on activity.mHander.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.ChoiceChapterActivity;
import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

import java.io.File;
import java.io.FileInputStream;

/**
 * Parses the property file into the chapter rows for the chapter list, then has the list
 * re-read them (message 3). loadDirState becomes 2 only when parseChapterXml returns 0.
 */
public final class ChapterPropertyLoadTask implements Runnable {
    final ChoiceChapterActivity activity;
    public ChapterPropertyLoadTask(ChoiceChapterActivity activity){
        super();
        this.activity = activity;
    }
    public final void run() {
        FileInputStream propertySteam = null;
        try {
            propertySteam = new FileInputStream(new File(activity.propertyFilepath));
            if(0 == XmlParser.parseChapterXml(activity.mContext, propertySteam, null, activity.bookId)){
                ReadBookContentActivity.loadDirState = 2;
            }else{
                ReadBookContentActivity.loadDirState = 0;
            }
        } catch(Exception e){
            e.printStackTrace();
            // A missing file or a parse exception also leaves loadDirState at 0.
            ReadBookContentActivity.loadDirState = 0;
        } finally {
            // The stream is closed whatever happened; a failure to close is ignored.
            if (propertySteam != null) {
                try {
                    propertySteam.close();
                } catch (Exception e) {
                }
            }
        }
        // Sent on success and failure alike, so the list is re-read in every case.
        activity.mHander.sendEmptyMessage(3);
    }
}
