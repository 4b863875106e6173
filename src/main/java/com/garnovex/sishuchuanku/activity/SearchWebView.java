/*
 * Shows a web page passed in by intent extras inside a WebView, with a refresh menu item, back-key
 * history navigation and a progress indicator. onCreate reads the "url" and "title" extras and
 * configures the view, but the first page load happens in onServiceConnected. Refresh,
 * configuration change and service connection each open a data connection through
 * OpenDataConnectionIfc when isNetworkConnected() returns false, and then load a page. Touch,
 * progress, chrome and page callbacks are handed to helper objects that each receive this
 * activity. The progress handler is first triggered at the end of onCreate.
 */
package com.garnovex.sishuchuanku.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnovex.sishuchuanku.AppConfig;
import com.garnovex.sishuchuanku.DataConnectionCallback;
import com.garnovex.sishuchuanku.ExtIfcCore;
import com.garnovex.sishuchuanku.LocalExtIfcEnv;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.WebViewChromeClient;
import com.garnovex.sishuchuanku.WebViewPageClient;
import com.garnovex.sishuchuanku.WebViewProgressHandler;
import com.garnovex.sishuchuanku.WebViewTouchListener;
import com.garnovex.sishuchuanku.loginclient.BasicActivity;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

public class SearchWebView extends BasicActivity {

	public static final Logger log = LoggerFactory.getLogger();
	public WebView webView = null;
	public boolean m_bWebViewLoading = false;
	public LocalExtIfcEnv m_localIfcEnv;
	public LinearLayout llProgress = null;
	public LinearLayout llProgressBg = null;
	public ImageView ivProgress = null;
	private String strInitialUrl;
	LinearLayout llAdmobView;
	
	/**
	 * Reloads the current page if the WebView has a non-empty URL, otherwise loads the start URL
	 * from the intent, so refresh still works before any page has loaded.
	 */
	private void onMenuRefresh(boolean clear_cursor) {
		// With no network reported, a data connection is opened first, using the settings from
		// AppConfig and the odci callback.
		if (!m_SH.isNetworkConnected()) {
			AppConfig config = AppConfig.getInstance(this);
			OpenDataConnectionIfc dc = OpenDataConnectionIfc.create(this, config.sdkLevel, config.isOms, odci, config.apName);
			dc.openDataConnection();
		}

		String url = webView.getUrl();
		if (url != null && url.length() > 0) {
			webView.reload();
		}
		else {
			webView.loadUrl(strInitialUrl);
		}
		
		if (m_localIfcEnv != null) {
			m_localIfcEnv.checkChildViews();
		}
	}

	/**
	 * Unlike refresh, this uses loadUrl on the current URL and needs at least 2 characters, so a
	 * current URL of "a" falls back to the start URL here but would be reloaded by refresh.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		String url = webView.getUrl();
		
		if (!m_SH.isNetworkConnected()) {
			AppConfig config = AppConfig.getInstance(this);
			OpenDataConnectionIfc dc = OpenDataConnectionIfc.create(this, config.sdkLevel, config.isOms, odci, config.apName);
			dc.openDataConnection();
		}
		
		if (url != null && url.length() >= 2) {
			webView.loadUrl(url);
		}
		else {
			webView.loadUrl(strInitialUrl);
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		strInitialUrl = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		
		log.debug("homeUrl= " + strInitialUrl + ", title=" + title);
		
		// A null, empty or single-space title falls back to the app name; for example, the title "
		// " takes the inner else branch.
		if (title != null && title.length() > 0) {
			if (! " ".equals(title)) {
				setTitle(title);
			} else {
				setTitle(R.string.app_name);
			}
			
		} else {
			setTitle(R.string.app_name);
		}
		
		setContentView(R.layout.webview_search);
		webView = (WebView) findViewById(R.id.webView);
		
		llProgress = (LinearLayout) findViewById(R.id.llProgress);
		llProgressBg = (LinearLayout) findViewById(R.id.llProgressBg);
		ivProgress = (ImageView) findViewById(R.id.ivProgressBar);

		llAdmobView = (LinearLayout) findViewById(R.id.llAdmobView);

		// Only the env of the ExtIfcCore is kept; onMenuRefresh later calls checkChildViews on it.
		m_localIfcEnv = new ExtIfcCore(this, m_SH).env;

		WebSettings settings = webView.getSettings();
		
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setLightTouchEnabled(true);
		settings.setNeedInitialFocus(false);
		settings.setDefaultTextEncodingName("utf-8");
		
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		CookieManager.getInstance().setAcceptCookie(true);

		// These three listeners come from field initializers at the end of the class, which run at
		// construction, before onCreate, so they are already set here.
		webView.setWebChromeClient(this.m_webChromeClient);
		webView.setWebViewClient(this.m_vwcClient);
		webView.setOnTouchListener(this.m_onWViewTouch);
		
		llAdmobView.setVisibility(View.INVISIBLE);
		
		// Shows the progress indicator straight away, before onServiceConnected starts the first
		// load.
		m_handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case MENU_REFRESH:
				SearchWebView.this.onMenuRefresh(false);
				break;
			}
		} catch (Exception ex) {
			log.error("exception " + ex);
		}
		// An exception from refresh is logged, and the superclass still handles the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		try {
			// The page client is detached before the placeholder page is loaded, so its callbacks
			// do not run for that page; any failure is logged and super.onDestroy still runs.
			this.webView.setWebViewClient(null);
			this.webView.loadData("<html><body>Destroied</body></html>", "text/html", "utf-8");
			this.webView.destroy();
		} catch (Exception ex) {
			log.error("Failed to clear webview " + ex.toString());
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; the activity handles the key only when there is no
		// history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public static final int MSG_WEBVIEW_LOAD_ERR_PAGE = 1000;
	static final int MSG_MAINVIEW_CHECK_DISKSPACE = 1002;
	public static final int MSG_DELAY_HIDE_PROGRESS = 1003;
	public static final int MSG_SHOW_PROGRESS = 1004;
	
	/**
	 * Menu.FIRST is 1, so the refresh item id is 2.
	 */
	public static final int MENU_REFRESH = Menu.FIRST + 1;
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The menu is cleared and rebuilt on each preparation, so the refresh item this method
		// adds does not pile up across calls.
		menu.clear();
		super.onPrepareOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 2, R.string.menu_refresh).setIcon(
				R.drawable.ic_menu_refresh);
		return true;
	}
	
	
    @Override
    public void onServiceCallback(Bundle data) {
    	super.onServiceCallback(data);
        
        if (data != null) {
        	data.getString("__action");
        	data.getInt("errcode", 0);
        }
    }
    
    @Override
    public void onServiceConnected() {
    	super.onServiceConnected();
    	
    	if (!m_SH.isNetworkConnected()) {
			AppConfig config = AppConfig.getInstance(this);
			OpenDataConnectionIfc dc = OpenDataConnectionIfc.create(this, config.sdkLevel, config.isOms, odci, config.apName);
			dc.openDataConnection();
		}
    	
    	// The first load of the start URL happens here, after the service binds, not in onCreate.
    	webView.loadUrl(strInitialUrl);
    }
    
	View.OnTouchListener m_onWViewTouch = new WebViewTouchListener(this);
	public Handler m_handler = new WebViewProgressHandler(this);
	WebChromeClient m_webChromeClient = new WebViewChromeClient(this);
	WebViewClient m_vwcClient = new WebViewPageClient(this);
	
	OpenDataConnectionIfc.Callback odci = new DataConnectionCallback(this);
}
