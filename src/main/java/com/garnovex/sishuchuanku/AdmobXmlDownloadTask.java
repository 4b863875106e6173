/*
 * Runs as a queued task: doWork builds the market's URL and issues a GET whose handler, once the
 * body arrives, either keeps the error checkResponse found or parses the XML, so the AppConfig
 * save and the time stamp happen only after a flag was read.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the ad configuration file of this market, /ad_cfg/android_book/{market}.xml:
 * &lt;admob&gt;&lt;flag&gt;1&lt;/flag&gt;&lt;config&gt;admob:50,youmi:50,showAd:1&lt;/config&gt;&lt;/admob&gt;.
 * The flag and the config (AdRotator's weights) go into AppConfig, and the fetch time into
 * "serial_prefs" get_admob_xml_time, which the reader and the store check every 8 hours.
 */
public final class AdmobXmlDownloadTask extends AbstractTask {
    public AdmobXmlDownloadTask(Context ctx, ServiceResultSender sender) {
        super(ctx, sender);
    }

    @Override
    public final void doWork() {
        AppConfig config = AppConfig.getInstance(context);
        String url = BookUrlPaths.mkDownloadAdmobXmlUrl(config.market);
        AbstractHttpHandler handler = new AbstractHttpHandler() {
            @Override
            protected final void onFinished() {
                AdmobXmlDownloadTask task = AdmobXmlDownloadTask.this;
                // parseResponse runs only when checkResponse reports no error, so a failed request
                // keeps its own error and only an unparsable or flagless body gets -6.
                if (!task.checkResponse(this) && !task.parseResponse(responseBody)) {
                    task.setError(-6, context.getString(R.string.error_internal) + " invalid");
                }
            }
        };
        networkSession.executeRequest("GET", url, null, null, handler, false, getExtra());
    }

    private boolean parseResponse(byte[] data) {
        String flag = null;
        String adConfig = null;
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new ByteArrayInputStream(data), null);
            // Steps onto the root element; the loop then reads its children until nextTag reaches
            // the root's end tag.
            parser.nextTag();
            while (XmlPullParser.START_TAG == parser.nextTag()) {
                String name = parser.getName();
                if ("flag".equals(name)) {
                    flag = parser.nextText();
                } else if ("config".equals(name)) {
                    adConfig = parser.nextText();
                } else {
                    // Unknown elements are skipped whole, nested content included, so the loop
                    // keeps seeing only direct children of the root.
                    parser.skipSubTree();
                    Log.e("AdmobXmlTask", "Unsupported value: " + name);
                }
            }
        } catch (Exception e) {
            Log.e("AdmobXmlTask", "parse", e);
            return false;
        }
        // flag is required and config is optional; a missing config is stored as an empty string.
        if (flag == null) {
            return false;
        }

        AppConfig config = AppConfig.getInstance(context);
        config.admobFlag = flag.trim();
        config.adConfig = adConfig == null ? "" : adConfig.trim();
        config.save(context.getContentResolver());

        // The fetch time is written only after a successful parse and save, so a failed fetch
        // leaves the previous time in place.
        SharedPreferences.Editor edit = context.getSharedPreferences("serial_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("get_admob_xml_time", FormatUtils.getCurrentTime());
        edit.commit();
        return true;
    }
}
