/*
 * Receives a DownloadTask's chunk completion, with status code and error message, and its byte
 * progress.
 */
package com.garnovex.sishuchuanku;

public interface DownloadCallback {
    public void onChunkDone(DownloadTask task, String originalUrl, String contentUri, int statusCode, String errorMessage);
    public void onChunkProgress(DownloadTask task, String originalUrl, String contentUri, int current, int total);
}
