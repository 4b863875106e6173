/*
 * Runnable that parses the reading activity's downloaded property file as chapter XML for its book
 * and reports the result through the static loadDirState. The state becomes 2 when XmlParser
 * returns 0, and 0 on any other return value or any exception.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

import java.io.File;
import java.io.FileInputStream;

public final class LoadPropertyTask implements Runnable {
    final ReadBookContentActivity activity;
    public LoadPropertyTask(ReadBookContentActivity activity){
        super();
        this.activity = activity;
    }
    public final void run() {
        File propertyFile1;
        try {
            // A missing file throws FileNotFoundException, which the catch turns into state 0.
            propertyFile1 = new File(activity.propertyFilepath);
            FileInputStream propertySteam = new FileInputStream(propertyFile1);
            if(0 == XmlParser.parseChapterXml(activity.mContext, propertySteam, null, activity.bookId)){
                ReadBookContentActivity.loadDirState = 2;
            }else{
                ReadBookContentActivity.loadDirState = 0;//download Filed
            }
            propertySteam.close();
        } catch(Exception e){
            e.printStackTrace();
            ReadBookContentActivity.loadDirState = 0;
        }
    }
}
