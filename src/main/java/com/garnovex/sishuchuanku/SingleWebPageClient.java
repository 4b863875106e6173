/*
 * Handles WebView events for an AbstractSingleWebPage, mostly by logging them through the page's
 * logger. An HTTP authentication request starts the page's login task before the default handling
 * runs. Every URL keeps loading inside the WebView.
 */
package com.garnovex.sishuchuanku;

import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SingleWebPageClient extends WebViewClient {
    private AbstractSingleWebPage page;

    SingleWebPageClient(AbstractSingleWebPage page) {
        this.page = page;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        AbstractSingleWebPage.logger.debug("onLoadResource, url: " + url);
        super.onLoadResource(view, url);
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        AbstractSingleWebPage.logger.debug("shouldOverrideKeyEvent: ");
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public final void onReceivedError(WebView view, int code, String description, String url) {
        // Only logs the code; the base handler is not called.
        AbstractSingleWebPage.logger.debug("Error code: " + code);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        AbstractSingleWebPage.logger.debug("onReceivedHttpAuthRequest,host: " + host + ", realm: " + realm);

        // Runs before super, so the login attempt starts whatever the default handling then does
        // with the handler.
        page.startLoginTask();
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        AbstractSingleWebPage.logger.debug("shouldOverrideUrlLoading, url: " + url);
        // Returning false lets the WebView load the URL itself instead of handing it elsewhere.
        return false;
    }
}
