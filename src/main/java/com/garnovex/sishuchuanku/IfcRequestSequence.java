/*
 * Walks a numbered range of URLs, enqueuing one download per index with DownloadManager. It also
 * holds static helpers that turn a parameter string into Bundles posted to an ExtIfcCore handler.
 * The constructor takes a task id from the owner, works out the direction and size of the range,
 * and places currentIndex one step before the start. Each requestNext advances the index, fills
 * the "(*)" placeholder in the URL and destination patterns with a zero-padded number, and
 * enqueues the request with this sequence passed along. isExhausted reports when the last index
 * has been requested.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class IfcRequestSequence {
    /**
     * Its first "(*)" is replaced by the padded index.
     */
    String urlPattern;
    /**
     * Optional; when null or empty, requests carry no destination.
     */
    String destinationPattern;
    int startIndex;
    int endIndex;
    boolean reportProgress;
    int taskId;
    boolean reportEachItem;
    private DownloadManager owner;
    /**
     * Minimum width of the index; shorter numbers get leading zeros.
     */
    private int digits;
    private boolean resume;
    private String flowTag;
    private boolean forceRefresh;
    int currentTaskId;
    /**
     * Last index requested. It starts at startIndex - step, so the first requestNext lands on
     * startIndex.
     */
    int currentIndex;
    /**
     * +1 when endIndex is at or above startIndex, otherwise -1.
     */
    int step;
    int failedCount;
    /**
     * Number of indexes in the range, both ends included.
     */
    int totalCount;
    int lastErrorCode;
    boolean finished;
    String lastErrorMessage;

    private IfcRequestSequence() {
    }

    public IfcRequestSequence(DownloadManager downloadManager,
                              String urlPattern,
                              String destinationPattern,
                              int startIndex,
                              int endIndex,
                              int numDigits,
                              boolean resume,
                              boolean reportProgress,
                              boolean reportEachItem,
                              String flowTag,
                              boolean forceRefresh) {
        this.owner = null;
        this.urlPattern = "";
        this.destinationPattern = "";
        this.startIndex = 0;
        this.endIndex = 0;
        this.digits = 1;
        this.resume = false;
        this.reportProgress = false;
        this.reportEachItem = false;
        this.taskId = 0;
        this.currentTaskId = 0;
        this.currentIndex = -1;
        this.step = 1;
        this.failedCount = 0;
        this.totalCount = 0;
        this.lastErrorCode = 0;
        this.finished = false;
        this.lastErrorMessage = "";
        this.flowTag = null;
        this.forceRefresh = false;
        this.owner = downloadManager;
        this.urlPattern = urlPattern;
        this.destinationPattern = destinationPattern;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.digits = numDigits;
        this.resume = resume;
        this.reportProgress = reportProgress;
        this.reportEachItem = reportEachItem;
        this.flowTag = flowTag;
        this.forceRefresh = forceRefresh;
        this.taskId = this.owner.nextTaskId();
        // Example: start 5 and end 2 give count 4 and step -1, with currentIndex 6 before the
        // first request.
        this.totalCount = Math.abs(this.endIndex - this.startIndex) + 1;
        if(this.endIndex >= this.startIndex) {
            this.step = 1;
        } else {
            this.step = -1;
        }

        this.currentIndex = this.startIndex - this.step;
    }

    private static String formatUrl(String urlTemplate, int segmentIndex, int digits) {
        // Builds a format such as "%03d"; with digits 3 and index 7 the number is "007", so
        // "seg(*).ts" becomes "seg007.ts". A number wider than digits is written in full.
        return StringUtil.replaceFirst(urlTemplate, "(*)", String.format("%0" + digits + "d", new Object[]{Integer.valueOf(segmentIndex)}));
    }

    /**
     * Splits on ';' into bundles, then each bundle on ',' into key=value pairs, trimming quotes
     * and whitespace and URL-decoding values. For example, "a=1,b=2;c=3" yields two bundles, one
     * with keys a and b and one with c.
     */
    public static void decodeAndSend(ExtIfcCore extIfcCore, String param) {
        ArrayList bundles = null;
        if(param != null && param.length() > 0) {
            Log.d("LocalExtIfcHelper", "decode: " + param);
            char[] trimChars = new char[]{'\"', '\'', '\t', '\r', '\n', ' '};
            bundles = new ArrayList(2);
            String[] bundleParams = param.split(";");
            int len = bundleParams.length;

            for(int i = 0; i < len; ++i) {
                String eachBundle = bundleParams[i];
                if(eachBundle != null && eachBundle.length() > 0) {
                    Bundle data = new Bundle(5);
                    String[] eachParam = eachBundle.split(",");
                    int eachLen = eachParam.length;

                    for(int index = 0; index < eachLen; ++index) {
                        String eachParamData = eachParam[index];
                        if(eachParamData != null && eachParamData.length() > 0) {
                            int indexPos = eachParamData.indexOf('=');
                            // Pairs without '=' or starting with '=' are skipped; the split is at
                            // the first '=', so a value may itself contain '='.
                            if(indexPos > 0) {
                                String key = StringUtil.trimChars(eachParamData.substring(0, indexPos), trimChars);
                                String value = StringUtil.trimChars(eachParamData.substring(indexPos + 1), trimChars);
                                String decodeValue = StringUtil.urlDecode(value);
                                if(key != null && key.length() > 0) {
                                    data.putString(key, decodeValue);
                                }
                            }
                        }
                    }

                    // Any non-empty segment adds a bundle, even when none of its pairs were valid.
                    bundles.add(data);
                }
            }
        } else {
            // Null or empty input leaves bundles null; sendBundles then logs it and sends nothing.
            Log.e("LocalExtIfcHelper", "Invalid param: " + param);
        }

        sendBundles(extIfcCore, bundles);
    }

    /**
     * Sends one message per bundle, in list order, to the core's handler, with the bundle as the
     * message data.
     */
    public static void sendBundles(ExtIfcCore extIfcCore, ArrayList param) {
        if(extIfcCore != null && param != null) {
            for (Object item : param) {
                Bundle bundle = (Bundle) item;
                Message msg = extIfcCore.handler.obtainMessage();
                msg.setData(bundle);
                extIfcCore.handler.sendMessage(msg);
            }
        } else {
            Log.e("LocalExtIfcHelper", "Invalid param. ifc=" + extIfcCore + ", param=" + param);
        }

    }

    public final boolean isExhausted() {
        // True once currentIndex has reached endIndex in the direction of travel. It is false
        // before the first request, because the index starts one step short; with start equal to
        // end, one requestNext makes it true.
        return this.step > 0?this.currentIndex >= this.endIndex:this.currentIndex <= this.endIndex;
    }

    public final boolean requestNext(DownloadCallback callback) {
        // The index advances even if the enqueue fails, so the next call moves on rather than
        // repeating it.
        this.currentIndex += this.step;
        String mainUrl = formatUrl(this.urlPattern, this.currentIndex, this.digits);
        String destination = null;
        if(this.destinationPattern != null && this.destinationPattern.length() > 0) {
            destination = formatUrl(this.destinationPattern, this.currentIndex, this.digits);
        }

        this.currentTaskId = this.owner.enqueue(mainUrl, destination, "GET", null, null, this.resume, this.reportProgress, callback, this, true, this.flowTag, -1, this.forceRefresh);
        // A negative handle means the request was not added. It is still stored in currentTaskId.
        return this.currentTaskId >= 0;
    }
}
