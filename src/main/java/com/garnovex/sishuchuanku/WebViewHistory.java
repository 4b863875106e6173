package com.garnovex.sishuchuanku;

import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

/**
 * The history of the env's web view, as the ui commands see it.
 */
public final class WebViewHistory {
    private LocalExtIfcEnv env = null;

    public WebViewHistory(LocalExtIfcEnv xEnv) {
        env = xEnv;
    }

    public final void clearHistory() {
        env.getWebView().clearHistory();
    }

    public final boolean canGoBack() {
        return env.getWebView().canGoBack();
    }

    /**
     * Goes back one page; with no page behind, the given url is loaded instead.
     */
    public final void goBack(String url) {
        WebView webView = env.getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        } else {
            Log.e("WebViewHistory", "No history and no url");
        }
    }

    /**
     * The url of the page before the current one, or the given url when there is none.
     */
    public final String popHistory(String url) {
        WebBackForwardList list = env.getWebView().copyBackForwardList();
        int index = list.getCurrentIndex() - 1;
        if (index >= 0 && list.getItemAtIndex(index) != null) {
            return list.getItemAtIndex(index).getUrl();
        }
        return url;
    }
}
