/*
 * Runnable that builds the client-version query URL from the app configuration and starts
 * downloading the server's answer into version.xml in the save-file directory. Platform, language,
 * software version and, under one condition, the market are appended as URL parameters one after
 * another. The task id returned by the activity's download helper is stored on the activity, and a
 * negative id is logged. Any exception is printed and swallowed, so the stored id is the only
 * outcome a caller can check.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class CheckVersionTask implements Runnable {
    final NavigationFrameActivity activity;
    
    public CheckVersionTask(NavigationFrameActivity activity) {
        this.activity = activity;
    }
    
    public final void run() {
        try {
            Context context = activity.mContext;
            String swType = "book";
            String psType, man;
            AppConfig appConfig = AppConfig.getInstance(context);
            // Uses the configured entry for "clientversion" and falls back to the given relative
            // path.
            String urlPath = appConfig.getFunctionEntry("clientversion", "/mservices/phone/clientVersion.action");
            
            // OMS devices report man "ophone": sdkLevel 2 gives psType "ophone" and any other
            // level gives "ophone1.5". Non-OMS devices report "google" and "gphone".
            if(appConfig.isOms){
                if (appConfig.sdkLevel == 2){
                    psType = "ophone";
                    man = "ophone";
                }else{
                    psType = "ophone1.5";
                    man = "ophone";
                }
            }else{
                man = "google";
                psType = "gphone";
            }
            String lang = "zhcn";
            String language = context.getString(R.string.message_home_language);
            // Only a case-insensitive match of the resource string keeps "zhcn"; any other value
            // switches lang to "en".
            if (!"Chinses".equalsIgnoreCase(language)) {
                lang = "en";
            }
            String osVersion = "u";
            String os = "u";
            String swVersion = DownloadProgressListener.getVersionName(context);

            urlPath = StringUtil.setUrlParam(urlPath, "man", man);
            urlPath = StringUtil.setUrlParam(urlPath, "psType", psType);
            urlPath = StringUtil.setUrlParam(urlPath, "osVersion", osVersion);
            urlPath = StringUtil.setUrlParam(urlPath, "os", os);
            urlPath = StringUtil.setUrlParam(urlPath, "swType", swType);
            urlPath = StringUtil.setUrlParam(urlPath, "swVersion", swVersion);
            urlPath = StringUtil.setUrlParam(urlPath, "lang", lang);
            // A null or empty market adds no parameter, and the market value "ziyou" is also left
            // out of the URL.
            if (appConfig.market != null && appConfig.market.length() > 0) {
                urlPath = !appConfig.market.equals("ziyou") ? StringUtil.setUrlParam(urlPath, "market", appConfig.market) : urlPath;
            }
            
            // save file name
            String fileName = BookUrlPaths.getSaveFilePath() + "version.xml";
            String savePath = "file://" + fileName;
            activity.nCheckVersionTaskId = activity.m_SH.startMtDownload(urlPath, 
                    savePath, 
                    false, 
                    false, 
                    null, 
                    null);
            if (activity.nCheckVersionTaskId < 0) {
                NavigationFrameActivity.log.debug("Failed to check Serial update tsk");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
