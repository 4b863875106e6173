/*
 * Handles the "ui" obj's actions against the env's root layout, WebView, WebView history and menu
 * manager. Views are addressed by region and tag, and only the "center" region resolves to a
 * layout. WebView actions load, scroll, refresh and move through history, and menu actions edit
 * the manager's item list. Popup actions open and close a SearchWebView activity; query actions
 * return "true"/"false" or a URL, and all others return "".
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garnovex.sishuchuanku.activity.SearchWebView;

public final class UiExtIfc extends ExtIfc {

    public UiExtIfc(LocalExtIfcEnv env) {
        super(env);
    }

    /**
     * Only "center", in any case, maps to the root layout; other regions, null included, are
     * logged. The view is found by its tag, and hiding uses GONE, so a hidden view also stops
     * taking layout space.
     */
    private void setViewVisible(String region, String name, boolean visible) {
        ViewGroup vg = null;
        if ("center".equalsIgnoreCase(region)) {
            vg = owner.getRootLayout();
        }
        if (vg == null) {
            Log.e("ExtIfcUI", "Can't find region: " + region);
        } else {
            View view = vg.findViewWithTag(name);
            if (view == null)
                Log.e("ExtIfcUI", "Cant' find view " + name + " in region " + region);
            else
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final String invoke(Bundle bundle) {
        String act = bundle.getString("act");
        if ("load_top_tab".equals(act)) {
        } else if ("load_top_banner".equals(act)) {
        } else if ("load_content_tab".equals(act)) {
        } else if ("load_webview".equals(act)) {
            String sUrl = bundle.getString("url");
            String hideContentTabText = bundle.getString("hide_content_tab");
            // hide_content_tab removes the "content.tab" view outright rather than hiding it, so
            // later show_view or toggle calls for that tag will not find it.
            boolean hide_content_tab = StringUtil.toBooleanOrDefault(hideContentTabText, false);
            if (hide_content_tab) {
                View content_tabbar = owner.getRootLayout().findViewWithTag("content.tab");
                if (content_tabbar != null) {
                    owner.getRootLayout().removeView(content_tabbar);
                }
            }
            // The url's host is replaced with LocalExtIfcEnv.defaultProxyAddress, and the history
            // is cleared before the new page is loaded.
            String realUrl = StringUtil.replaceHost(sUrl, LocalExtIfcEnv.defaultProxyAddress);
            owner.getWebViewHistory().clearHistory();
            owner.getWebView().loadUrl(realUrl);
        } else if ("set_banner_logo_according_to_toptab".equals(act)) {
        } else if ("set_banner_logo".equals(act)) {
        } else if ("set_banner_txt".equals(act)) {
        } else if ("refresh_banner_weather".equals(act)) {
        } else if ("set_banner_back_act".equals(act)) {
        } else if ("show_view".equals(act)) {
            String sRegion = bundle.getString("region");
            String sName = bundle.getString("name");
            setViewVisible(sRegion, sName, true);
        } else if ("hide_view".equals(act)) {
            String sRegion = bundle.getString("region");
            String sName = bundle.getString("name");
            setViewVisible(sRegion, sName, false);
        } else if ("add_view".equals(act)) {
        } else if ("del_view".equals(act)) {
            // del_view follows the same center-only region rule and removes the tagged view from
            // the root layout, logging when it is absent.
            String sRegion = bundle.getString("region");
            String sName = bundle.getString("name");
            ViewGroup vg = null;
            if ("center".equalsIgnoreCase(sRegion)) {
                vg = owner.getRootLayout();
            }
            if (vg == null) {
                Log.e("ExtIfcUI", "Can't find region: " + sRegion);
            } else {
                View view = vg.findViewWithTag(sName);
                if (view == null) {
                    Log.e("ExtIfcUI", "View not exists " + sName + " in region " + sRegion);
                } else {
                    vg.removeView(view);
                }
            }
        } else if ("toggle_view_visible".equals(act)) {
            String sRegion = bundle.getString("region");
            String sName = bundle.getString("name");
            ViewGroup vg = null;
            if ("center".equalsIgnoreCase(sRegion)) {
                vg = owner.getRootLayout();
            }
            if (vg == null) {
                Log.e("ExtIfcUI", "Can't find region: " + sRegion);
            } else {
                View view = vg.findViewWithTag(sName);
                if (view == null)
                    Log.e("ExtIfcUI", "Cant' find view " + sName + " in region " + sRegion);
                else {
                    // GONE becomes VISIBLE, while VISIBLE and INVISIBLE both become GONE.
                    if (View.GONE == view.getVisibility()) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if ("scroll_webview_to_top".equals(act)) {
            WebView webView = owner.getWebView();
            webView.getScrollY();
            // Flings upward with a y velocity of minus the content height plus the view height;
            // content 3000 and view 800 give -3800.
            webView.flingScroll(0, - (webView.getContentHeight() + webView.getHeight()));
        } else if ("select_tab".equals(act)) {
        } else if ("delete_tab".equals(act)) {
        } else if ("webview_goback".equals(act)) {
            String sUrl = bundle.getString("url");
            // webview_goback moves back through the history helper, passing the url it was given.
            owner.getWebViewHistory().goBack(sUrl);
        } else if ("webview_cangoback".equals(act)) {
            return owner.getWebViewHistory().canGoBack()?"true":"false";
        } else if ("webview_pophistory".equals(act)) {
            String sUrl = bundle.getString("url");
            String result = owner.getWebViewHistory().popHistory(sUrl);
            // A null from popHistory becomes "", so the caller always gets a string.
            if (result == null)
                result = "";
            return result;
        } else if ("webview_set_first_touch_act".equals(act)) {
            String sCmd = bundle.getString("cmd");
            // The first-touch cmd is passed to setPendingScript, and the first-scroll cmd below to
            // setPendingUrl, both on the env.
            owner.setPendingScript(sCmd);
        } else if ("webview_set_first_scroll_act".equals(act)) {
            String sCmd = bundle.getString("cmd");
            owner.setPendingUrl(sCmd);
        } else if ("webview_refresh".equals(act)) {
            String sUrl = owner.getWebView().getUrl();
            // Refresh runs only when the WebView already has a url, and disableWebCache is called
            // before reload so it is in effect for that reload.
            if (sUrl != null && sUrl.length() > 0) {
                owner.disableWebCache();
                owner.getWebView().reload();
            } else {
                Log.e("ExtIfcUI", "Webview has no url");
            }
        } else if ("add_menu".equals(act)) {
            String name = bundle.getString("name");
            String txt = bundle.getString("txt");
            String url = bundle.getString("action");
            String icon = bundle.getString("icon");
            int order = StringUtil.toIntOrDefault(bundle.getString("order"), -1);
            MenuManager extMenuMgr = owner.getMenuManager();
            // An item is appended only when name and action are both non-empty; otherwise the
            // parameters are logged.
            if (name != null && name.length() > 0 && url != null && url.length() > 0) {
                ExtMenuItem item = new ExtMenuItem();
                item.name = name;
                extMenuMgr.items.add(item);
            } else {
                Log.e("BqsMenuMgr", "Invalid param: name = " + name + ", action = " + url + ", icon = " + icon);
            }
        } else if ("update_menu".equals(act)) {
            String name = bundle.getString("name");
            String txt = bundle.getString("txt");
            String url = bundle.getString("action");
            String icon = bundle.getString("icon");
            int order = StringUtil.toIntOrDefault(bundle.getString("order"), -1);
            MenuManager extMenuMgr = owner.getMenuManager();
            // update_menu passes every field to findItem, with order -1 when it is absent.
            extMenuMgr.findItem(name, txt, url, icon, order);

        } else if ("del_menu".equals(act)) {
            String name = bundle.getString("name");
            MenuManager extMenuMgr = owner.getMenuManager();
            // del_menu removes the item by name through the manager.
            extMenuMgr.removeItem(name);
        } else if ("clear_menu".equals(act)) {
            MenuManager extMenuMgr = owner.getMenuManager();
            // clear_menu empties the manager's item list directly.
            extMenuMgr.items.clear();
        } else if ("popup_webview".equals(act)) {
            String url = bundle.getString("url");
            String title = bundle.getString("title");
            // popup_webview starts SearchWebView with the url and title as extras, either of which
            // may be null.
            Intent intent = new Intent(owner.getActivity(), SearchWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            owner.getActivity().startActivity(intent);
        } else if ("close_popup_webview".equals(act)) {
            Activity activity = owner.getActivity();
            // close_popup_webview finishes only when the env's activity is itself a SearchWebView;
            // otherwise nothing happens.
            if (activity instanceof SearchWebView)
                activity.finish();
        } else {
            Log.e("ExtIfcUI", "Can't find act=" + act + " in obj=ui");
        }
        return "";
    }
}
