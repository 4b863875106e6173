/*
 * Serves an in-memory byte array as an Apache HTTP request body and counts each write for a
 * DownloadTask's body progress listener. The bytes are kept in memory, so the entity is repeatable
 * and getContent returns a new stream on each call.
 */
package com.garnovex.sishuchuanku;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

final class ByteArrayHttpEntity extends AbstractHttpEntity {
    /**
     * The content.
     */
    private byte[] data;
    private DownloadTask task;

    ByteArrayHttpEntity(DownloadTask task, byte[] data) {
        this.task = task;
        this.data = data;
    }

    public final boolean isStreaming() {
        return false;
    }

    public final long getContentLength() {
        return this.data.length;
    }

    @Override
    public final InputStream getContent() {
        return new ByteArrayInputStream(this.data);
    }

    /**
     * Writes slices of at most 2048 bytes through CountingOutputStream so progress is reported
     * along the way; 5000 bytes go out as 2048, 2048 and 904.
     */
    public final void writeTo(final OutputStream outstream) throws IOException {
        OutputStream cos = new CountingOutputStream(outstream, task.bodyProgressListener);
        int offset = 0;
        int total = data.length;
        int bufSize = 2048;
        while (total > 0) {
            int writeBytes = Math.min(bufSize, total);
            cos.write(data, offset, writeBytes);
            total -= writeBytes;
            offset += writeBytes;
        }
    }

    public final boolean isRepeatable() {
        return true;
    }

    public final void consumeContent() {
    }
}
