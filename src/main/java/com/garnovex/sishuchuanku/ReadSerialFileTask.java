/*
 * Runnable that asks the navigation activity to read serial.xml from the save-file directory,
 * building the path anew on each run.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class ReadSerialFileTask implements Runnable {
    final NavigationFrameActivity activity;

    public ReadSerialFileTask(NavigationFrameActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        String path = BookUrlPaths.getSaveFilePath() + "serial.xml";
        activity.readSerialFile(path);
    }
}
