/*
 * Runnable that uploads read counts. It serializes them through BookItemManager and sends them as
 * the data parameter of a URL, together with a fixed source name and the current time, through the
 * activity's download helper with no save path.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class UploadStatisticsTask implements Runnable {
    final NavigationFrameActivity activity;

    public UploadStatisticsTask(NavigationFrameActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            String queryStr = BookItemManager.getInstance(activity.getApplicationContext()).serializeReadedCounts();
            // A null, empty or single-character string skips the upload entirely.
            if (queryStr != null && queryStr.length() > 1) {
                String urlPath = BookUrlPaths.getHost(activity.mContext);
                String timeStr = String.valueOf(System.currentTimeMillis());
                String postAction = "/book/front/AddHotFromClient.action";
                String from = "NewBook";
                // queryStr is added to the URL exactly as returned, with no encoding here. The
                // time value is in milliseconds since the epoch.
                urlPath = urlPath + postAction + "?data=" + queryStr + "&from=" + from + "&time=" + timeStr;
                // A null save path means no response file is written. A negative task id is only
                // logged.
                activity.nUploadStatisticTaskId = activity.m_SH.startMtDownload(urlPath, null, false, false, null,
                        null);
                if (activity.nUploadStatisticTaskId < 0)
                    NavigationFrameActivity.log.debug("Failed to check Serial update tsk");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
