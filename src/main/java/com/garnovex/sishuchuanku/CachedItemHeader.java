/*
 * Holds cache metadata for one response stored at filePath: status code and line, selected header
 * fields, a header list, an expiry time and a saved time. addHeader keeps the etag, last-modified,
 * length and type fields in step with the list. saveToFile and loadFromFile write and read all of
 * it in one fixed binary order through Data streams. isExpired compares the expiry with the
 * current time in seconds.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public final class CachedItemHeader {
    /**
     * Compared against the current time in seconds in isExpired. In this class it is set only by
     * loadFromFile.
     */
    private long expireTime = 0;
    private String filePath;
    private List headers = new ArrayList();
    /**
     * saveToFile always writes the current time in milliseconds into this slot, and loadFromFile
     * reads that value back here.
     */
    private long savedTime = 0;
    public int contentLength = 0;
    private String contentType = "";
    public int statusCode = 0;
    public String statusLine = "";
    public String etag = "";
    public String lastModified = "";

    public CachedItemHeader(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The code is the token between the first and second spaces. For "HTTP/1.1 304 Not Modified",
     * start becomes 9 and end 12, so "304" gives 304. A line with no space is logged and
     * statusCode is left as it was.
     */
    public final void parseStatusLine(String statusLine) {
        int end;
        if (statusLine == null) {
            Log.e("CachedItemHeader", "Invalid param. statusLine=" + statusLine);
            return;
        }
        this.statusLine = statusLine;
        int start = this.statusLine.indexOf(" ");
        if (start < 0) {
            Log.e("CachedItemHeader", "Invalid status line: " + this.statusLine);
            return;
        }
        start++;
        end = this.statusLine.indexOf(" ", start);
        // With no second space, the rest of the line is parsed; "HTTP/1.1 200" yields "200". A
        // token that is not a number goes to toIntOrDefault with 200 as its fallback argument.
        if (end < 0) {
            end = StringUtil.toIntOrDefault(this.statusLine.substring(start), 200);
        } else {
            end = StringUtil.toIntOrDefault(this.statusLine.substring(start, end), 200);
        }
        this.statusCode = end;
    }

    /**
     * The pair is always appended, even when the list already holds that name. The four known
     * names, matched case-insensitively, also update their field, and Content-Length passes 0 as
     * the fallback.
     */
    public final void addHeader(String name, String value) {
        if (name == null || value == null) {
            Log.e("CachedItemHeader", "Invalid header value: " + name + "=" + value);
            return;
        }
        this.headers.add(new HeaderPair(name, value));
        if ("Etag".equalsIgnoreCase(name)) {
            this.etag = value;
        } else if ("Last-Modified".equalsIgnoreCase(name)) {
            this.lastModified = value;
        } else if ("Content-Length".equalsIgnoreCase(name)) {
            this.contentLength = StringUtil.toIntOrDefault(value, 0);
        } else if ("Content-Type".equalsIgnoreCase(name)) {
            this.contentType = value;
        }
    }

    public final void addHeaders(Header[] headers) {
        if (headers == null) {
            Log.e("CachedItemHeader", "Invalid param. headers: " + headers);
        }
        // Only Expires, Cache-Control, Etag and Last-Modified are copied. Each one first removes
        // all earlier entries of the same name, so the list holds one copy of it.
        for (Header header : headers) {
            if (header != null) {
                String key = header.getName();
                if ("Expires".equalsIgnoreCase(key) || "Cache-Control".equalsIgnoreCase(key) || "Etag".equalsIgnoreCase(key) || "Last-Modified".equalsIgnoreCase(key)) {
                    removeHeader(key);
                    addHeader(key, header.getValue());
                }
            }
        }
    }

    public final boolean isExpired() {
        // The current time in seconds is compared with expireTime directly. For example, an
        // expireTime of 1000 with now at 1001 returns true.
        long now = System.currentTimeMillis() / 1000;
        long expireNewTime = this.expireTime;
        if (this.expireTime > this.savedTime && this.savedTime > 0) {
            // Multiplying by 0.0F makes the subtracted term 0, so expireNewTime ends up equal to
            // expireTime.
            expireNewTime = (long) (this.expireTime - (this.expireTime - this.savedTime / 1000) * 0.0F);
        }
        if (expireNewTime < now) {
            return true;
        }
        return false;
    }

    /**
     * Walking from the end means a removal never shifts an entry that is still to be checked.
     * Every case-insensitive match is removed, but fields such as etag keep their values.
     */
    public final void removeHeader(String name) {
        if (name == null) {
            Log.e("CachedItemHeader", "name is null");
            return;
        }
        for (int i = this.headers.size() - 1; i >= 0; i--) {
            if (name.equalsIgnoreCase(((HeaderPair) this.headers.get(i)).getName())) {
                this.headers.remove(i);
            }
        }
    }

    public final boolean loadFromFile() {
        FileInputStream fis = null;
        try {
            File file = new File(this.filePath);
            // A missing file, or one shorter than 3 bytes, counts as having no saved header.
            if (!file.exists() || file.length() < 3) {
                return false;
            }
            fis = new FileInputStream(file);
            byte[] data = DownloadProgressListener.readStream(fis);
            fis.close();
            fis = null;
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            this.expireTime = dis.readLong();
            this.savedTime = dis.readLong();
            // This is the validator flag written by saveToFile; it is read only to keep the stream
            // aligned.
            dis.readBoolean();
            this.statusCode = dis.readInt();
            this.contentLength = dis.readInt();
            this.contentType = dis.readUTF();
            this.etag = dis.readUTF();
            this.lastModified = dis.readUTF();
            this.statusLine = dis.readUTF();
            // The fields must be read in exactly the order saveToFile writes them. The list is
            // cleared only after the fixed fields are read.
            int extraHeaders = dis.readInt();
            this.headers.clear();
            while (extraHeaders > 0) {
                String key = dis.readUTF();
                String value = dis.readUTF();
                this.headers.add(new HeaderPair(key, value));
                extraHeaders--;
            }
            dis.close();
            return true;
        } catch (Exception e) {
            Log.e("CachedItemHeader", "Exception", e);
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public final boolean saveToFile() {
        FileOutputStream fos = null;
        try {
            // The directory is everything before the last '/'. A filePath without '/' makes
            // substring throw, and the method returns false.
            String dirPath = this.filePath.substring(0, this.filePath.lastIndexOf("/"));
            File dir = new File(dirPath);
            // A plain file sitting at the directory path is deleted so that mkdirs can create the
            // directory.
            if (dir.exists() && !dir.isDirectory()) {
                dir.delete();
            }
            File fileFolder = new File(dirPath + File.separator);
            if (!fileFolder.exists() && !fileFolder.mkdirs()) {
                // A mkdirs failure is only logged. The FileOutputStream below then fails, and the
                // method returns false.
                Log.e("CachedItemHeader", "Can't make dirs, path=" + dirPath);
            }
            fos = new FileOutputStream(this.filePath, false);
            // The record is built in memory first and then written to the file in a single write
            // call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeLong(this.expireTime);
            dos.writeLong(System.currentTimeMillis());
            // The flag is true when either a Last-Modified or an Etag value is non-empty.
            dos.writeBoolean((this.lastModified != null && this.lastModified.length() > 0) || (this.etag != null && this.etag.length() > 0));
            dos.writeInt(this.statusCode);
            dos.writeInt(this.contentLength);
            dos.writeUTF(this.contentType);
            dos.writeUTF(this.etag);
            dos.writeUTF(this.lastModified);
            dos.writeUTF(this.statusLine);
            dos.writeInt(this.headers.size());
            for (HeaderPair header : (List<HeaderPair>) this.headers) {
                dos.writeUTF(header.getName());
                dos.writeUTF(header.getValue());
            }
            dos.flush();
            dos.close();
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            fos = null;
            // After a successful write, the directory's modification time is set to now.
            dir.setLastModified(System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            Log.e("CachedItemHeader", "Exception", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
