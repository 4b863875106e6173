package com.garnovex.sishuchuanku;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Task of network/cached_download: brings url into the cache (the same files DownloadTask keeps,
 * body plus CachedItemHeader) and copies it to uri when one is given. A cached copy that has not
 * expired is used without asking the server, unless alwaysRecheck is set; an expired one is
 * revalidated with If-None-Match / If-Modified-Since, and a 304 keeps it.
 */
public final class CachedDownloadTask extends AbstractTask {
    public boolean alwaysRecheck = false;
    private String url;
    private String uri;

    public CachedDownloadTask(Context context, ServiceResultSender sender, String url, String uri) {
        super(context, sender);
        this.url = url;
        this.uri = uri;
    }

    /**
     * The flow tag travels as the task's extra, which every task hands to the request.
     */
    public final void setFlowTag(String flowTag) {
        setExtra(flowTag);
    }

    @Override
    public final void doWork() {
        final String bodyPath = CacheHelper.mkCacheFilePathBody(context, url);
        final String headerPath = CacheHelper.mkCacheFilePathHeader(context, url);
        final CachedItemHeader cached = new File(bodyPath).exists() ? CacheHelper.readCachedFileHeader(context, url) : null;
        if (cached != null && !alwaysRecheck && !cached.isExpired()) {
            copyToUri(bodyPath);
            return;
        }

        Map headers = new HashMap();
        if (cached != null) {
            if (cached.etag != null && cached.etag.length() > 0) {
                headers.put("If-None-Match", cached.etag);
            }
            if (cached.lastModified != null && cached.lastModified.length() > 0) {
                headers.put("If-Modified-Since", cached.lastModified);
            }
        }

        AbstractHttpHandler handler = new AbstractHttpHandler() {
            @Override
            protected final void onFinished() {
                CachedDownloadTask task = CachedDownloadTask.this;
                if (task.checkResponse(this)) {
                    return;
                }
                if (statusCode == 304 && cached != null) {
                    cached.addHeaders(responseHeaders);
                    cached.saveToFile();
                } else {
                    CachedItemHeader header = new CachedItemHeader(headerPath);
                    header.statusCode = statusCode;
                    if (responseHeaders != null) {
                        for (Header hd : responseHeaders) {
                            header.addHeader(hd.getName(), hd.getValue());
                        }
                    }
                    // the body is kept unzipped, so its length is what the header must say
                    header.removeHeader("Content-Length");
                    header.addHeader("Content-Length", Integer.toString(responseBody.length));
                    if (!CacheHelper.writeFile(bodyPath, responseBody)) {
                        task.setError(-7, context.getString(R.string.err_file_not_found) + ":" + bodyPath);
                        return;
                    }
                    header.saveToFile();
                }
                task.copyToUri(bodyPath);
            }
        };
        networkSession.executeRequest("GET", url, headers, null, handler, true, getExtra());
    }

    private void copyToUri(String bodyPath) {
        if (uri != null && uri.length() > 0
                && !CacheHelper.copyFile(context.getContentResolver(), bodyPath, uri)) {
            setError(-7, context.getString(R.string.err_file_not_found) + ":" + uri);
        }
    }
}
