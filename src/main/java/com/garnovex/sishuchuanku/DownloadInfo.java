package com.garnovex.sishuchuanku;

/**
 * Byte counts and status for one book's download. DownloadProgressAdapter renders status values
 * 1-4.
 */
public final class DownloadInfo{
    public long    doneBytes;      //! Done mBytes if the book has been track
    public int     status;         //! Current status of the downloading file
    public int     taskId;
    public long    totalBytes;     //! Total bytes of the downloading book
    public long    pendingBytes;   //! Pending bytes of the book
}
