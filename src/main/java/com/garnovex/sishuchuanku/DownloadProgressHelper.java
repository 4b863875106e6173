package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.os.Message;

import com.garnovex.sishuchuanku.service.DownloadService;

/**
 * Writes download state into controller.downloadProgressMap and notifies controller's handler.
 * Every method reads controller, so build it with the one-argument constructor.
 */
public class DownloadProgressHelper {
    public BookListManager controller;

    public DownloadProgressHelper() {
        super();
    }

    public DownloadProgressHelper(BookListManager paramBookListManager) {
        controller = paramBookListManager;
    }

    public static String getPassport(ContentResolver paramContentResolver) {
        return ConfStore.getConfValue(paramContentResolver, "account", "passport");
    }

    /**
     * A null or empty key falls back to the key DownloadService registered for typeId. The entry
     * is created if absent, set to status 1, and message 13 is posted.
     */
    public void markDownloading(int typeId, String key) {
        if ((key == null) || (key.length() <= 0))
            key = (String) DownloadService.getInstance().pendingTasks.get(Integer.valueOf(typeId));
        DownloadInfo localDownloadInfo = (DownloadInfo) controller.downloadProgressMap
                .get(key);
        boolean flag = false;
        if (localDownloadInfo == null) {
            flag = true;
            localDownloadInfo = new DownloadInfo();
        }
        localDownloadInfo.type = typeId;
        localDownloadInfo.status = 1;
        if (flag) {
            controller.downloadProgressMap.put(key, localDownloadInfo);
        }
        // The handler must be non-null here; only the error, failure and pause paths check it.
        controller.mDownloadHander.sendEmptyMessage(13);
    }

    /**
     * percent is stored in doneBytes and status in totalBytes, so callers pass byte counts in
     * those two slots. The typeId fallback for an empty key works as in markDownloading.
     */
    public void updateDownloadProgress(int typeId, String key, long percent, long status) {
        if ((key == null) || (key.length() <= 0)) {
            key = (String) DownloadService.getInstance().pendingTasks
                    .get(Integer
                            .valueOf(typeId));
        }
        DownloadInfo localDownloadInfo = (DownloadInfo) controller.downloadProgressMap
                .get(key);
        boolean flag = false;
        if (localDownloadInfo == null) {
            flag = true;
            localDownloadInfo = new DownloadInfo();
        }
        localDownloadInfo.status = 1;
        localDownloadInfo.doneBytes = percent;
        localDownloadInfo.totalBytes = status;
        localDownloadInfo.type = typeId;
        if (flag) {
            controller.downloadProgressMap.put(key, localDownloadInfo);
        }
        controller.mDownloadHander
                .sendEmptyMessage(13);
    }

    /**
     * Posts message 9 with key as obj, and only when the handler exists.
     */
    public void sendErrorMessage(int errorCode, String key, Throwable error) {
        if (controller.mDownloadHander != null) {
            Message localMessage = new Message();
            localMessage.what = 9;
            localMessage.obj = key;
            controller.mDownloadHander.sendMessage(localMessage);
        }
    }

    /**
     * The key is used as given, with no typeId fallback. New and existing entries both end with
     * status 4 and type -111.
     */
    public void markDownloadFailed(String key) {
        DownloadInfo localDownloadInfo = (DownloadInfo) controller.downloadProgressMap
                .get(key);
        boolean flag = false;
        if (localDownloadInfo == null) {
            flag = true;
            localDownloadInfo = new DownloadInfo();
            localDownloadInfo.status = 4;
            localDownloadInfo.type = -111;
        } else {
            localDownloadInfo.status = 4;
            localDownloadInfo.type = -111;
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
     * mapKey may be replaced by the typeId fallback for the map lookup, but the posted message
     * carries the caller's original key.
     */
    public void markDownloadPaused(int typeId, String key) {
        String mapKey = key;
        if ((mapKey == null) || (mapKey.length() <= 0))
            mapKey = (String) DownloadService.getInstance().pendingTasks.get(Integer.valueOf(typeId));
        DownloadInfo localDownloadInfo = (DownloadInfo) controller.downloadProgressMap
                .get(mapKey);
        boolean flag = false;
        if (localDownloadInfo == null) {
            flag = true;
            localDownloadInfo = new DownloadInfo();
            localDownloadInfo.status = 3;
            localDownloadInfo.type = typeId;
        } else {
            // An existing entry gets doneBytes set equal to totalBytes. A new entry keeps the
            // DownloadInfo defaults for both.
            localDownloadInfo.doneBytes = localDownloadInfo.totalBytes;
            localDownloadInfo.status = 3;
            localDownloadInfo.type = typeId;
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
