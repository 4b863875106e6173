/*
 * Sends the logon request and parses its reply into package-visible fields that LoginCallback
 * writes to the account store. doWork saves and clears the session passport before sending, so the
 * request goes out without the old session. onAfterRun restores the passport when the task ends
 * with an error, and LoginCallback restores it on cancellation. The constructor takes the logon
 * name, password and temporary flag, and the other fields keep their empty defaults until parseXml
 * fills them.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class LoginTask extends AbstractTask {
    private AbstractHttpHandler callback ;
    private String logonUrl = "";
    public LoginTask(Context ctx, ServiceResultSender sender, String name, String pwd, boolean temporary) {
        super(ctx, sender);
        this.logonName = name;
        this.logonPassword = pwd;
        this.temporary = temporary;
        this.callback = new LoginCallback(this);
    }

    String logonName = "";
    String logonPassword = "";
    String passport = "";
    String userName = "";
    String nickName = "";
    String email = "";
    String phone = "";
    String userId = "";
    String globalUserId = "";
    String thirdUserId = "";
    boolean temporary = false;
    /**
     * LoginCallback sets this on the first 401, so each task makes at most one authenticated
     * retry.
     */
    boolean retried =false;
    /**
     * Holds the passport that was active before this login; it stays empty until doWork runs.
     */
    String savedPassport = "";

    @Override
    public final void doWork() {
        logonUrl = AppConfig.getInstance(context).getFunctionEntry(
                "logon",
                "/mservices/phone/secure/logon.action");
        // 保存当前的passport后清空, 出错时在onAfterRun中恢复
        savedPassport = networkSession.passport;
        networkSession.setPassport("");

        networkSession.request("", logonUrl, null, null, callback, getExtra());
    }
    /**
     * Children of the root are matched by exact, case-sensitive names, and the status text is read
     * and dropped. A parse exception sets error -1 with the data-format message, which
     * LoginCallback checks before saving anything; fields read before the failure stay set.
     */
    protected final void parseXml(InputStream in, String charset) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(in, null);

            parser.nextTag();
            while (XmlPullParser.START_TAG == parser.nextTag()) {
                String name = parser.getName();
                if (name!=null&&name.length()>0) {
                    if ("status".equals(name)) {
                        parser.nextText();
                    } else if ("passport".equals(name)) {
                        passport  = parser.nextText();
                    } else if ("username".equals(name)) {
                        userName = parser.nextText();
                    } else if ("nickname".equals(name)) {
                        nickName = parser.nextText();
                    } else if ("email".equals(name)) {
                        email = parser.nextText();
                    } else if ("phone".equals(name)) {
                        phone = parser.nextText();
                    } else if ("userid".equals(name)) {
                        userId = parser.nextText();
                    } else if ("globaluserid".equals(name)) {
                        globalUserId = parser.nextText();
                    } else if ("thirduserid".equals(name)) {
                        thirdUserId= parser.nextText();
                    } else {
                        // skipSubTree consumes an unknown element together with any nested tags,
                        // so the loop resumes at its next sibling.
                        parser.skipSubTree();
                        Log.e("LoginTask", "[RegisterActTask.parseXml] Unsupported value: "+name);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("LoginTask", "[LoginTask.parseXml]", e);
            setError(-1, context.getResources().getString(R.string.errormsg_data_format_exception));
        }
    }

    @Override
    public final void onAfterRun() {
        if (this.getErrorCode()!=0) {   // 如果出错, 则恢复之前保存的passport
            networkSession.setPassport(savedPassport);
        }

        super.onAfterRun();
    }
}
