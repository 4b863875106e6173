/*
 * Runnable that asks the navigation activity to read version.xml from the save-file directory, the
 * file that CheckVersionTask downloads into.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class ReadVersionFileTask implements Runnable {
    final NavigationFrameActivity activity;

    public ReadVersionFileTask(NavigationFrameActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        String path = BookUrlPaths.getSaveFilePath() + "version.xml";
        activity.readVersionFile(path);
    }
}
