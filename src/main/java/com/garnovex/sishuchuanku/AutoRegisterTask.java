/*
 * Builds and sends the automatic registration request, then parses its XML reply into
 * package-visible fields that AutoRegisterCallback reads. doWork takes the "reginnsp" function
 * entry, or a default path, and adds optional imsi, custom and channel parameters plus psVendor
 * and psType. It then clears the session cookies and sends the request with the callback made in
 * the constructor. The callback calls parseXml on the body, so any tag the reply omits leaves its
 * field at the empty default, and temporary stays true.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class AutoRegisterTask extends AbstractTask {
    /**
     * Created once in the constructor and passed with every request this task sends.
     */
    private AbstractHttpHandler callback;

    public AutoRegisterTask(Context ctx, ServiceResultSender sender) {
        super(ctx, sender);
        callback = new AutoRegisterCallback(this);
    }
    String statusCode = "";
    String message = "";
    String userName = "";
    String password = "";
    String email = "";
    String phone = "";
    String userId = "";
    String globalUserId = "";
    String thirdUserId = "";
    /**
     * Starts as true; only a "temporal" tag changes it, and it becomes true only when that tag's
     * text is "true", ignoring case.
     */
    boolean temporary = true;
    /**
     * When non-empty, doWork adds it to the URL before the other parameters.
     */
    private String extraParam = "";

    @Override
    public final void doWork() {
        String url = AppConfig.getInstance(context).getFunctionEntry("reginnsp", "/mservices/phone/reginnsp.action");
        if (null!=extraParam && extraParam.length()>0) {
            url = StringUtil.setUrlParam(url, "", extraParam);
        }

        // 加上imsi参数
        String imsi = DownloadProgressListener.getSubscriberId(context);
        Log.i("AutoRegisterTask", "IMSI "+imsi);
        if (null!=imsi && imsi.length()>0) {
            url = StringUtil.setUrlParam(url, "imsi", imsi);
        }

        // custom
        if (DownloadProgressListener.isEnglishLocale(context)) {
            url = StringUtil.setUrlParam(url, "custom", "");
        }

        // min渠道号
        String min = AppConfig.getInstance(context).market;
        if (min!=null && min.length()>0 && !"".equals(min)) {
            // 当Market为空的时候不发送channel参数
            url = StringUtil.setUrlParam(url, "channel", min);
        }

        // 发送手机类型标识参数
        String psVendor = "";
        String psType = "";
        // Non-OMS devices report google/gphone. OMS devices report vendor ophone, with type
        // "ophone" when the SDK level equals BASE_1_1 and "ophone1.5" otherwise.
        if (!AppConfig.getInstance(context).isOms) {
            psVendor = "google";
            psType = "gphone";
        } else {
            if (AppConfig.getInstance(context).sdkLevel == Build.VERSION_CODES.BASE_1_1) {
                psVendor = "ophone";
                psType = "ophone";
            } else {
                psVendor = "ophone";
                psType = "ophone1.5";
            }
        }

        url = StringUtil.setUrlParam(url, "psVendor", psVendor);
        url = StringUtil.setUrlParam(url, "psType", psType);

        // Cookies are cleared first, so the registration does not carry an earlier session's
        // cookies.
        networkSession.clearCookies();
        networkSession.request("", url, null, null, callback, getExtra());
    }

    /**
     * Reads the children of the root element in order: each start tag's text is read with nextText
     * and assigned by its lower-cased name, and unknown names are logged. The loop stops at the
     * first event after a child that is not a start tag, normally the root's end tag. Any
     * exception is logged and swallowed, so fields parsed before it stay set and no error is put
     * on the task.
     */
    protected final void parseXml(InputStream in, String charset) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(in, null);
            parser.nextTag();
            while (XmlPullParser.START_TAG == parser.nextTag()) {
                String tagName = parser.getName();
                if (tagName!=null&&tagName.length()>0) {
                    // Lower-casing makes matching case-insensitive, so "UserId" matches "userid".
                    String name = tagName.toLowerCase();
                    String value= parser.nextText();
                    if ("status".equals(name)) {
                        statusCode = value;
                    } else if ("msg".equals(name)) {
                        message = value;
                    } else if ("username".equals(name)) {
                        userName = value;
                    } else if ("temporal".equals(name)) {
                        temporary = "true".equalsIgnoreCase(value);
                    } else if ("phone".equals(name)) {
                        phone = value;
                    } else if ("userid".equals(name)) {
                        userId = value;
                    } else if ("globaluserid".equals(name)) {
                        globalUserId = value;
                    } else if ("thirduserid".equals(name)) {
                        thirdUserId = value;
                    } else if ("password".equals(name)) {
                        password = value;
                    } else if ("".equals(name)) {
                        // 忽略
                    } else if ("timeout".equals(name)) {
                        try {
                            Integer.parseInt(value);
                        } catch(Throwable e) {
                            // IGNORE
                        }
                    } else if ("".equals(name)) {
                        extraParam = value;
                    } else {
                        Log.e("AutoRegisterTask", "[AutoRegisterTask.parseXml] Unsupported value: "+name+"="+value);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AutoRegisterTask", "[RegisterTask.parseXml]", e);
        }
    }
}
