/*
 * Turns cumulative byte counts for a DownloadTask's request body into throttled onChunkProgress
 * calls. It stores each count in task.bytesThisRequest even when reporting is off.
 */
package com.garnovex.sishuchuanku;

final class ChunkProgressReporter extends ProgressListener {
    private DownloadTask task;
    private int lastReported = 0;

    ChunkProgressReporter(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(int progress) {
        task.bytesThisRequest = progress;
        if (task.bytesThisRequest == 0) {
            lastReported = 0;
        }
        if (!task.reportProgress) {
            return;
        }
        if (task.listener == null) {
            return;
        }

        int total = task.postBody != null ? task.postBody.length : 0;
        // Report at most every 8 KiB, and always once the end is reached.
        if (progress - lastReported < 8192 && progress < total) {
            return;
        }

        task.listener.onChunkProgress(task, task.originalUrl, task.contentUri, progress, total);
        lastReported = progress;
        if (progress >= total) {
            lastReported = 0;
        }
    }
}
