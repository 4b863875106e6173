/*
 * Ties one activity's web view, root layout, screen metrics, service bridge and core to a set of
 * helper managers, each built with a reference back to this object. Touch events pass through
 * handleTouch, which holds back two pieces of work. A pending URL is sent only after the first
 * fast enough vertical fling, and a pending script is sent on the next touch of any kind; both go
 * through IfcRequestSequence.decodeAndSend and are cleared first, so each is sent once.
 * disableWebCache switches the bridge to online mode, asks it to reset the network proxy and turns
 * off the web view cache.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;

public final class LocalExtIfcEnv {
    private Activity activity;
    private ExtIfcCore core;
    private MenuManager menuManager;
    private JsWebRequestMgr jsRequestMgr;
    private TaskManager taskManager;
    private WebViewHistory webViewHistory;
    public static String defaultProxyAddress = "127.0.0.1:5789";
    private LinearLayout rootLayout;
    private WebView webView;
    private ServiceHelper bridge = null;
    private String pendingScript = "";
    private String pendingUrl = "";
    /**
     * The threshold is compared against a velocity computed in pixels per second, because
     * handleTouch uses computeCurrentVelocity(1000).
     */
    private int scrollThreshold = 50;
    private VelocityTracker velocityTracker = null;
    /**
     * These defaults are replaced in the constructor by values measured from the activity.
     */
    private int screenWidth = 320, screenHeight = 240;
    private float density = 1.0F;

    /**
     * The helper managers are built before the views are looked up, so while they are being
     * constructed getRootLayout and getWebView still return null. The activity's layout must
     * already contain frameworkWindow and webView.
     */
    public LocalExtIfcEnv(Activity activity, ServiceHelper bridge, ExtIfcCore core) {
        new HashMap();
        this.activity = activity;
        this.bridge = bridge;
        this.core = core;
        this.menuManager = new MenuManager(this);
        this.webViewHistory = new WebViewHistory(this);
        this.jsRequestMgr = new JsWebRequestMgr(this);
        this.taskManager = new TaskManager(this);
        this.rootLayout = (LinearLayout)this.activity.findViewById(R.id.frameworkWindow);
        this.webView = (WebView)this.activity.findViewById(R.id.webView);
        this.screenWidth = DownloadProgressListener.getScreenWidth(activity, false);
        this.screenHeight = DownloadProgressListener.getScreenHeight(activity, false);
        this.density = DownloadProgressListener.getDensity(activity);
        AppConfig appCfg = AppConfig.getInstance(activity);
        int sdkLevel = appCfg.sdkLevel;
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * Velocity is tracked only while a URL is pending. With nothing pending, any existing tracker
     * is released so it is not kept across gestures.
     */
    public final void handleTouch(MotionEvent event) {
        if(this.pendingUrl != null && this.pendingUrl.length() > 0) {
            if(this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }

            this.velocityTracker.addMovement(event);
            // Velocity is judged once per gesture, at release.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                this.velocityTracker.computeCurrentVelocity(1000);
                // the pending URL is sent on the first fast enough vertical fling
                if(Math.abs((int)this.velocityTracker.getYVelocity()) > this.scrollThreshold) {
                    String url = this.pendingUrl;
                    // The URL is cleared before it is sent, so a later fling cannot send it again.
                    this.pendingUrl = "";
                    Log.d("LocalExtIfcEnv", "Webview First scroll!!!!");
                    IfcRequestSequence.decodeAndSend(this.core, url);
                }

                // The tracker is released at every ACTION_UP, whether or not the fling was fast
                // enough, so the next gesture measures from scratch.
                if(this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
            }
        } else {
            if(this.velocityTracker != null) {
                this.velocityTracker.recycle();
            }

            this.velocityTracker = null;
        }

        // This check is independent of the URL branch, so a pending script is sent on the very
        // next event, such as an ACTION_DOWN, and cleared so it runs only once.
        if(this.pendingScript != null && this.pendingScript.length() > 0) {
            String script = this.pendingScript;
            this.pendingScript = "";
            IfcRequestSequence.decodeAndSend(this.core, script);
        }
    }

    public final void setPendingScript(String script) {
        this.pendingScript = script;
    }

    public final ServiceHelper getBridge() {
        return this.bridge;
    }

    public final void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    public final LinearLayout getRootLayout() {
        return this.rootLayout;
    }

    public final WebView getWebView() {
        return this.webView;
    }

    public final MenuManager getMenuManager() {
        return this.menuManager;
    }

    public final WebViewHistory getWebViewHistory() {
        return this.webViewHistory;
    }

    public final JsWebRequestMgr getJsRequestMgr() {
        return this.jsRequestMgr;
    }

    public final TaskManager getTaskManager() {
        return this.taskManager;
    }

    public final void checkChildViews() {
        ViewGroup layout = this.rootLayout;
        // A missing root layout only produces a log entry.
        if(layout == null) {
            Log.e("LocalExtIfcEnv", "Invalid param: " + layout);
        } else {
            int childCount = layout.getChildCount();
            if(childCount > 0) {
                for(int index = 0; index < childCount; ++index) {
                    layout.getChildAt(index);
                }

            }
        }
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    public final float getDensity() {
        return this.density;
    }

    public final void disableWebCache() {
        // The online flag is set before the proxy reset request is sent.
        this.bridge.setInfo(ConfigKeys.MODE_ONLINE, "true");
        Bundle request;
        (request = new Bundle(3)).putString("__obj", "network");
        request.putString("__action", "reset_proxy");
        request.putString("url", "");
        this.bridge.sendRequest(request, null);
        WebSettings settings;
        // The cache mode is changed only if the web view returns settings.
        if((settings = this.webView.getSettings()) != null) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            Log.i("LocalExtIfcEnv", "web view cache mode changed to NO Cache!");
        }

    }
}
