/*
 * Holds one HTTP request's parameters and turns its response into a status code, headers and body
 * bytes for a subclass. handleResponse clears earlier results and reads the entity through
 * readResponse, which unzips gzip and reports the bytes received to the traffic statistics. It
 * then passes every Set-Cookie value to the client manager. It may re-issue the request through
 * HttpClientManager.executeRequest, either because the content check flags the response or to
 * follow a redirect. When nothing is re-issued, the body is published in responseBody, and
 * notifyResult updates the failure record for the URL before calling onFinished. The retry and
 * redirect counters survive reset, which keeps repeated re-issues bounded.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public abstract class AbstractHttpHandler {
    /**
     * Every header of the last response; null before one is read and after reset. getHeader
     * searches it.
     */
    public Header[] responseHeaders;
    protected HttpClientManager httpClientManager;
    /**
     * Passed unchanged to executeRequest whenever the request is re-issued.
     */
    protected Map params;
    protected String method;
    protected String url;
    protected byte[] body;
    /**
     * HTTP status of the last response; -1 means none has been read yet, or the response had no
     * status line.
     */
    protected int statusCode;
    /**
     * 0 means no error; setError stores non-zero codes, such as -6 when the content check gives
     * up.
     */
    protected int errorCode;
    protected String errorMessage;
    protected byte[] responseBody;
    /**
     * Collects the decoded body across reads; it is replaced on reset and after each published
     * body.
     */
    private ByteArrayOutputStream buffer;
    /**
     * Counts consecutive redirects followed; any non-redirect status clears it, so a chain stops
     * after 10 hops.
     */
    private int redirectCount;
    /**
     * Counts consecutive re-issues caused by the content check; the third flagged response in a
     * row fails with -6.
     */
    private int retryCount;
    /**
     * When false, handleResponse skips the content check and goes straight to redirect handling.
     */
    private boolean contentCheck;
    private boolean sendGzip;
    /**
     * Makes the content check flag any response without the accepted X-Powered-By value, whatever
     * its Content-Type.
     */
    private boolean forceCheck;
    /**
     * Traffic label given to FlowStatManager.addFlow, and to executeRequest on each re-issue.
     */
    private String tag;

    public AbstractHttpHandler() {
        this.httpClientManager = null;
        this.buffer = new ByteArrayOutputStream(1024);
        this.redirectCount = 0;
        this.retryCount = 0;
        this.contentCheck = true;
        this.params = new HashMap();
        this.method = "GET";
        this.url = "";
        this.body = null;
        this.sendGzip = false;
        this.forceCheck = false;
        this.responseHeaders = null;
        this.statusCode = -1;
        this.errorCode = 0;
        this.errorMessage = null;
        this.responseBody = null;
        this.tag = null;
    }

    /**
     * Returns false only for a null response. Otherwise it records the status and headers, appends
     * the whole entity to buffer and returns true; a read error is logged and rethrown unchecked.
     */
    private boolean readResponse(HttpResponse response) {
        if (response == null) {
            Log.e("AbstractHttpHandler", "response is null");
        }
        else {
            StatusLine statusLine = response.getStatusLine();
            if (statusLine != null) {
                this.statusCode = statusLine.getStatusCode();
            }

            this.responseHeaders = response.getAllHeaders();
            InputStream is = null;
            CountingInputStream countingStream = null;
            try {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // The counter wraps the raw entity content, below any gzip stream, so
                    // getBytesRead measures bytes as transferred.
                    countingStream = new CountingInputStream(entity.getContent());
                    is = countingStream;
                    Header contentEncoding = entity.getContentEncoding();
                    if (contentEncoding != null) {
                        // Any Content-Encoding value that contains "gzip" is decompressed; other
                        // encodings are read as they are.
                        if (contentEncoding.getValue().indexOf("gzip") >= 0) {
                            is = new GZIPInputStream(countingStream);
                        }
                    }
                }

                if (is != null) {
                    byte[] data = new byte[1024];
                    int len;

                    // Reads in 1024-byte chunks until end of stream. With no entity, is stays null
                    // and the buffer stays empty, yet the method still returns true.
                    for (len = is.read(data); len != -1; len = is.read(data)) {
                        if (data != null && len >= 0) {
                            this.buffer.write(data, 0, len);
                        }
                        else {
                            Log.e("AbstractHttpHandler", "Invalid param. data" + data + ", len:" + len);
                        }
                    }
                }

                return true;
            } catch (Exception e) {
                Log.e("AbstractHttpHandler", "Error parse input stream", e);
                // sneakyThrow lets the original checked exception, e.g. an IOException, leave a
                // method that declares none; the finally block still closes the stream and reports
                // the bytes.
                throw sneakyThrow(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (Exception e2) {}
                }

                // Report the raw (compressed) byte count to the traffic statistics
                if (countingStream != null) {
                    // Runs in finally, so bytes read before a failure are counted too.
                    long bytesRead = countingStream.getBytesRead();
                    // Requires setHttpClientManager to have been called before a response with a body is
                    // read.
                    FlowStatManager flowStatManager = this.httpClientManager.owner.flowStatManager;
                    if (flowStatManager != null) {
                        flowStatManager.addFlow(this.tag, bytesRead, this.url);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Success means errorCode 0 and a status below 400, e.g. 200, or a 3xx that was not followed;
     * it clears the failure count for this.url. Every other result except 401 is reported as a
     * failure for the URL, so an authentication challenge never counts against it. onFinished runs
     * in both cases.
     */
    private void notifyResult() {
        // An error set through setError takes the failure branch even with a status such as 200.
        if (this.errorCode == 0 && this.statusCode < 400) {
            HostBlockManager.resetFailureCount(this.httpClientManager.owner.context, this.url);
        }
        else if (this.statusCode != 401 && this.httpClientManager != null && this.httpClientManager.owner != null) {
            HostBlockManager.reportFailureForUrl(this.httpClientManager.owner.context, this.httpClientManager.owner.httpClientManager, this.httpClientManager.owner.taskQueue, this.url);
        }

        this.onFinished();
    }

    /**
     * Compares names case-insensitively and returns the first match; later duplicates are ignored.
     * Returns null when there are no headers, the name is null or empty, or nothing matches.
     */
    public final String getHeader(String name) {
        String value = null;
        if (this.responseHeaders != null && name != null && name.length() > 0) {
            Header[] headers = this.responseHeaders;
            int count = headers.length;
            int index = 0;
            while (index < count) {
                Header header = headers[index];
                if (header != null) {
                    if (name.equalsIgnoreCase(header.getName())) {
                        value = header.getValue();
                        break;
                    }
                }

                index += 1;
            }
        }

        return value;
    }

    protected abstract void onFinished();

    /**
     * Finishes at once through notifyResult, so onFinished already sees the code and message.
     */
    public final void setError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.notifyResult();
    }

    public final void setHttpClientManager(HttpClientManager httpClientManager) {
        this.httpClientManager = httpClientManager;
    }

    /**
     * Stores what executeRequest needs to repeat the request. The URL also keys the failure
     * reporting and the traffic record.
     */
    public final void setRequestParams(String method, String url, Map params, byte[] body, boolean sendGzip, boolean forceCheck) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.body = body;
        this.sendGzip = sendGzip;
        this.forceCheck = forceCheck;
    }

    public final void setContentCheck(boolean contentCheck) {
        this.contentCheck = contentCheck;
    }

    /**
     * Returns false only when response is null. True means the response was consumed: either
     * finished through notifyResult or handed on to a new request.
     */
    public final boolean handleResponse(HttpResponse response) {
        // Drops the results of any previous response, such as an earlier redirect hop, before
        // reading this one.
        this.reset();

        if (!this.readResponse(response)) {
            return false;
        }

        // Unlike getHeader, this loop collects every Set-Cookie value, since one response can
        // carry several.
        ArrayList cookies = new ArrayList();
        if (this.responseHeaders != null && "set-cookie" != null && "set-cookie".length() > 0) {
            Header[] headers = this.responseHeaders;
            int count = headers.length;
            int index = 0;
            while (index < count) {
                Header header = headers[index];
                if (header != null) {
                    if ("set-cookie".equalsIgnoreCase(header.getName())) {
                        cookies.add(header.getValue());
                    }
                }

                index += 1;
            }
        }

        if (this.httpClientManager != null) {
            this.httpClientManager.updateCookies(cookies);
        }

        if (this.contentCheck) {
            // Responses not served by our own server (e.g. carrier WAP pages) are retried
            boolean handled;
            if (this.responseHeaders != null) {
                String contentType = this.getHeader("Content-Type");
                String poweredBy = this.getHeader("X-Powered-By");
                // Fires when X-Powered-By is absent or differs from the accepted value, and the
                // Content-Type contains "wap" or forceCheck is set. For example, Content-Type
                // "text/vnd.wap.wml" with no X-Powered-By triggers a retry.
                if ((poweredBy == null || !poweredBy.equalsIgnoreCase("Borqs"))
                        && (contentType != null && contentType.indexOf("wap") >= 0 || this.forceCheck)) {
                    this.retryCount += 1;
                    if (this.retryCount > 2) {
                        this.setError(-6, "Content not from examplesoft");
                        handled = true;
                    }
                    else if (this.url != null && this.url.length() > 0 && this.httpClientManager != null) {
                        // Emptied before the re-issue because this same handler object receives
                        // the new response.
                        this.reset();
                        this.httpClientManager.executeRequest(this.method, this.url, this.params, this.body, this, this.sendGzip, this.tag);
                        handled = true;
                    }
                    else {
                        // With nothing to repeat, the counter clears and the response goes on to
                        // redirect handling and delivery like any other.
                        this.retryCount = 0;
                        handled = false;
                    }
                }
                else {
                    this.retryCount = 0;
                    handled = false;
                }
            }
            else {
                this.retryCount = 0;
                handled = false;
            }
            // Both handled paths have already either notified through setError or started a new
            // request, so returning here avoids a second notifyResult.
            if (handled) {
                return true;
            }
        }

        boolean redirected = false;
        // Only these four statuses are followed; any other 3xx is delivered as it is.
        if (301 == this.statusCode || 302 == this.statusCode || 303 == this.statusCode || 307 == this.statusCode) {
            this.redirectCount += 1;
            // The 11th consecutive redirect is not followed; it is logged, and the 3xx response
            // itself is delivered.
            if (this.redirectCount > 10) {
                Log.e("AbstractHttpHandler", "Exceed max redirect count");
            }
            else if (this.responseHeaders != null) {
                String newUrl = this.getHeader("location");
                Log.i("AbstractHttpHandler", "Redirect: " + this.statusCode + " - " + newUrl);
                // A missing or empty Location header also delivers the redirect response as the
                // result.
                if (newUrl != null && newUrl.length() > 0 && this.httpClientManager != null) {
                    this.reset();
                    // For all four codes, 303 included, the redirect repeats the original method,
                    // params and body.
                    this.httpClientManager.executeRequest(this.method, newUrl, this.params, this.body, this, this.sendGzip, this.tag);
                    redirected = true;
                }
            }
        }
        else {
            this.redirectCount = 0;
        }

        if (!redirected) {
            // Takes a snapshot of the body, then swaps in a fresh buffer so the next response on
            // this handler starts empty.
            this.responseBody = this.buffer.toByteArray();
            try {
                this.buffer.close();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            this.buffer = null;
            this.buffer = new ByteArrayOutputStream();
            this.notifyResult();
        }

        return true;
    }

    /**
     * Clears per-response results only; the request parameters and the retry and redirect counters
     * are kept.
     */
    protected final void reset() {
        this.buffer = null;
        this.buffer = new ByteArrayOutputStream();
        this.responseHeaders = null;
        this.statusCode = -1;
        this.errorCode = 0;
        this.errorMessage = null;
        this.responseBody = null;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
