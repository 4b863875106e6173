/*
 * Records download progress for BookListManager. Each marking method finds or creates the
 * DownloadInfo under a key in controller.downloadProgressMap, sets its status and task id, and
 * posts a message code to controller.mDownloadHander. markDownloading and updateDownloadProgress
 * set status 1 and post 13, markDownloadComplete sets 3 and posts 10, and markBookReady sets 4 and
 * posts 12. sendErrorMessage posts 9 with the key and changes no entry. Three methods replace an
 * empty key with the one DownloadService's pendingTasks holds for the task id.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.os.Message;

import com.garnovex.sishuchuanku.service.DownloadService;

public class DownloadProgressHelper {
    /**
     * Null after the no-argument constructor; every instance method dereferences it.
     */
    public BookListManager controller;

    public DownloadProgressHelper() {
        super();
    }

    public DownloadProgressHelper(BookListManager paramBookListManager) {
        controller = paramBookListManager;
    }

    /**
     * Static lookup of the passport value in ConfStore's account section; it needs no controller.
     */
    public static String getPassport(ContentResolver paramContentResolver) {
        return ConfStore.getConfValue(paramContentResolver, "account", "passport");
    }

    /**
     * A null or empty key falls back to the key DownloadService registered for taskId. The entry
     * is created if absent, set to status 1, and message 13 is posted.
     */
    public void markDownloading(int taskId, String key) {
        if ((key == null) || (key.length() <= 0))
            key = (String) DownloadService.getInstance().pendingTasks.get(Integer.valueOf(taskId));
        DownloadInfo localDownloadInfo = (DownloadInfo) controller.downloadProgressMap
                .get(key);
        boolean flag = false;
        if (localDownloadInfo == null) {
            flag = true;
            localDownloadInfo = new DownloadInfo();
        }
        localDownloadInfo.taskId = taskId;
        localDownloadInfo.status = 1;
        // An existing entry is updated in place, so only a new one needs put. Its byte counts are
        // left as they were.
        if (flag) {
            controller.downloadProgressMap.put(key, localDownloadInfo);
        }
        // sendEmptyMessage carries no key, so the handler is not told which entry changed.
        controller.mDownloadHander.sendEmptyMessage(13);
    }

    /**
     * The byte counts are stored as given. The taskId fallback for an empty key works as in
     * markDownloading.
     */
    public void updateDownloadProgress(int taskId, String key, long doneBytes, long totalBytes) {
        if ((key == null) || (key.length() <= 0)) {
            key = (String) DownloadService.getInstance().pendingTasks
                    .get(Integer
                            .valueOf(taskId));
        }
        DownloadInfo localDownloadInfo = (DownloadInfo) controller.downloadProgressMap
                .get(key);
        boolean flag = false;
        if (localDownloadInfo == null) {
            flag = true;
            localDownloadInfo = new DownloadInfo();
        }
        localDownloadInfo.status = 1;
        localDownloadInfo.doneBytes = doneBytes;
        localDownloadInfo.totalBytes = totalBytes;
        localDownloadInfo.taskId = taskId;
        if (flag) {
            controller.downloadProgressMap.put(key, localDownloadInfo);
        }
        controller.mDownloadHander
                .sendEmptyMessage(13);
    }

    /**
     * taskId and error are not used. Only the key travels as msg.obj, and nothing is posted when
     * the handler is null.
     */
    public void sendErrorMessage(int taskId, String key, Throwable error) {
        if (controller.mDownloadHander != null) {
            Message localMessage = new Message();
            localMessage.what = 9;
            localMessage.obj = key;
            controller.mDownloadHander.sendMessage(localMessage);
        }
    }

    /**
     * The key is used as given, with no taskId fallback. New and existing entries both end with
     * status 4 and type -111.
     */
    public void markBookReady(String key) {
        DownloadInfo localDownloadInfo = (DownloadInfo) controller.downloadProgressMap
                .get(key);
        boolean flag = false;
        // Both branches assign the same values; a new entry keeps DownloadInfo's default byte
        // counts.
        if (localDownloadInfo == null) {
            flag = true;
            localDownloadInfo = new DownloadInfo();
            localDownloadInfo.status = 4;
            localDownloadInfo.taskId = -111;
        } else {
            localDownloadInfo.status = 4;
            localDownloadInfo.taskId = -111;
        }
        if (flag) {
            controller.downloadProgressMap.put(key, localDownloadInfo);
        }
        if (controller.mDownloadHander != null) {
            Message localMessage = new Message();
            localMessage.what = 12;
            localMessage.obj = key;
            controller.mDownloadHander.sendMessage(localMessage);
        }
    }

    /**
     * mapKey may be replaced by the taskId fallback for the map lookup, but the posted message
     * carries the caller's original key.
     */
    public void markDownloadComplete(int taskId, String key) {
        String mapKey = key;
        if ((mapKey == null) || (mapKey.length() <= 0))
            mapKey = (String) DownloadService.getInstance().pendingTasks.get(Integer.valueOf(taskId));
        DownloadInfo localDownloadInfo = (DownloadInfo) controller.downloadProgressMap
                .get(mapKey);
        boolean flag = false;
        if (localDownloadInfo == null) {
            flag = true;
            localDownloadInfo = new DownloadInfo();
            localDownloadInfo.status = 3;
            localDownloadInfo.taskId = taskId;
        } else {
            // Only an existing entry has doneBytes raised to totalBytes, so 300 of 1000 becomes
            // 1000 of 1000. A new entry keeps DownloadInfo's default counts.
            localDownloadInfo.doneBytes = localDownloadInfo.totalBytes;
            localDownloadInfo.status = 3;
            localDownloadInfo.taskId = taskId;
        }

        if (flag) {
            controller.downloadProgressMap.put(mapKey, localDownloadInfo);
        }
        if (controller.mDownloadHander != null) {
            Message localMessage = new Message();
            localMessage.what = 10;
            localMessage.obj = key;
            controller.mDownloadHander.sendMessage(localMessage);
        }
    }
}
