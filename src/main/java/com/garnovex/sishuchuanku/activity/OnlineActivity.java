/*
 * Hosts the online bookstore web page in a WebView and links it to the local book database and the
 * account service. onCreate configures the WebView and registers three JavaScript bridges.
 * onServiceConnected then loads the page: either the URL saved under "last_online_url" or the
 * default books list. Each URL is passed through composeUrl, which adds the needmenu and passport
 * query parameters. Clicks from the page reach processDownloadClick or processReadChapterClick.
 * These check the stored BookItem's bookStatus and either post a message to mHandler or write to
 * the database. Service results for automatic register and login arrive in onServiceCallback and
 * are matched by task id.
 */
package com.garnovex.sishuchuanku.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garnovex.sishuchuanku.BookAddOrUpdateDialogListener;
import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.BookItemManager;
import com.garnovex.sishuchuanku.BookUpdateResultListener;
import com.garnovex.sishuchuanku.BookUrlPaths;
import com.garnovex.sishuchuanku.CancelClickListener;
import com.garnovex.sishuchuanku.ConfStore;
import com.garnovex.sishuchuanku.DismissClickListener;
import com.garnovex.sishuchuanku.ExtIfcCore;
import com.garnovex.sishuchuanku.FormatUtils;
import com.garnovex.sishuchuanku.LocalExtIfcEnv;
import com.garnovex.sishuchuanku.LocalIfcTouchListener;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.OnlineDataConnectionCallback;
import com.garnovex.sishuchuanku.OnlineMessageHandler;
import com.garnovex.sishuchuanku.OnlineScriptInterface;
import com.garnovex.sishuchuanku.OnlineWebChromeClient;
import com.garnovex.sishuchuanku.OnlineWebViewClient;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.StringUtil;
import com.garnovex.sishuchuanku.SystemJsInterface;
import com.garnovex.sishuchuanku.UiJsInterface;
import com.garnovex.sishuchuanku.WebLoadingHandler;
import com.garnovex.sishuchuanku.loginclient.BasicActivity;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

public class OnlineActivity extends BasicActivity
{
    public static final Logger log = LoggerFactory.getLogger();



    public Context  mContext;
    public LocalExtIfcEnv m_localIfcEnv;
    public WebView webView = null;

    /**
     * Menu.NONE is 0, so these ids are 2 and 3. They are also used as the menu order, so Refresh
     * is listed before Exit.
     */
    public final static int MENU_REFRESH  = Menu.NONE + 2;
    public final static int MENU_EXIT  = Menu.NONE + 3;

    /**
     * Passed as message arg1 so the handler of the confirm dialog knows whether the book row must
     * be added or updated.
     */
    private static final int ADD_BOOK_ITEM = 0;
    private static final int UPDATE_BOOK_ITEM = 1;


    private final String DOWNLOAD_BOOOK = "download";
    private final String READ_CHAPTER = "itemread";
    private final String BACK_HOME = "backhome";


    /**
     * What-codes for mHandler; MSG_READ_CHAPTER carries the book id as obj, the two confirm codes
     * carry a BookItem.
     */
    public static final int MSG_READ_CHAPTER = 1;
    public static final int MSG_CONFIRM_START = 2;
    public static final int MSG_CONFIRM_VIEW = 3;
    public static final int MSG_WEBVIEW_LOAD_ERR_PAGE = 1000;
    static final int MSG_WEBVIEW_AUTH = 1001;
    //let main view to check disk free space
    static final int MSG_MAINVIEW_CHECK_DISKSPACE = 1002;
    //hide progress picture of webview delay
    public static final int MSG_DELAY_HIDE_PROGRESS = 1003;
    //display progress picture of webview
    public static final int MSG_SHOW_PROGRESS = 1004;

    public boolean m_bWebViewLoading = false;
    public LinearLayout llProgress = null;
    public LinearLayout llProgressBg = null;
    public ImageView ivProgress = null;


    /**
     * The callback reads "taskid" with a default of -1111, which differs from these -1 initial
     * values. A result bundle without a task id therefore never matches before a request has been
     * made.
     */
    private int nAutoRegisterTaskId = -1;
    private int nAutoLoginTaskId = -1;

    /**
     * Consumed once: after a successful automatic login it is loaded through composeUrl and then
     * reset to null.
     */
    public String strAuthorUrl = null;

    /**
     * Registered in onCreate as the "bqsplugin" JavaScript object, so page scripts reach this
     * activity through that name.
     */
    Object loadActivityInterface = new OnlineScriptInterface(this);

    Handler mHandler = new OnlineMessageHandler(this);

    View.OnTouchListener m_onWViewTouch = new LocalIfcTouchListener(this);

    /**
     * Reopens the data connection if needed and reloads the current page. If the WebView has no
     * usable URL (null or shorter than 2 characters), it loads the default books list instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

        super.onConfigurationChanged(newConfig);
        String  url = webView.getUrl();

        if (!m_SH.isNetworkConnected()) {
            AppConfig acfg = AppConfig.getInstance(this);
            OpenDataConnectionIfc dataConnection = OpenDataConnectionIfc.create(this,
                    acfg.sdkLevel, acfg.isOms, odci, acfg.apName);
            dataConnection.openDataConnection();
        }

        if ((url != null) && (url.length() >= 2)) {
            webView.loadUrl(url);
        }
        else {
            webView.loadUrl(composeUrl(BookUrlPaths.getHost(mContext) + "/book/front/books.action?type=1" ));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        mContext = this;

        // The interface fields declared further down (m_webChromeClient, m_vwcClient, odci,
        // m_handler) are field initializers. They already hold objects when onCreate runs.
        webView = (WebView) this.findViewById(R.id.webView);

        llProgress = (LinearLayout) this.findViewById(R.id.llProgress);
        llProgressBg = (LinearLayout) this.findViewById(R.id.llProgressBg);
        ivProgress = (ImageView) this.findViewById(R.id.ivProgress);

        m_localIfcEnv = new ExtIfcCore(this, m_SH).env;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebChromeClient(m_webChromeClient);
        webView.setWebViewClient(m_vwcClient);
        // Pages call native code through the names "bqsui", "bqssys" and "bqsplugin"; renaming any
        // of them breaks the scripts that use it.
        webView.addJavascriptInterface(new UiJsInterface(this), "bqsui");
        webView.addJavascriptInterface(new SystemJsInterface(this), "bqssys");
        webView.addJavascriptInterface(loadActivityInterface, "bqsplugin");
        webView.setOnTouchListener(m_onWViewTouch);

        showAd();

        // m_handler, not mHandler, drives the progress indicator; book actions go through
        // mHandler.
        m_handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }


    @Override
    protected void onDestroy() {
        try {
            hideAd();
            // The client is detached before the placeholder page loads, so the page callbacks do
            // not reach this activity while it is being destroyed. Any exception is only logged so
            // that super.onDestroy still runs.
            webView.setWebViewClient(null);
            webView.loadData("<html><body>Destroied</body></html>", "text/html", "utf-8");
            webView.destroy();
        } catch (Exception e) {
            log.error("Failed to clear webview " + e.toString());
        }
        super.onDestroy();
    }

    /**
     * Chains automatic account recovery. A successful register result calls reLogin. A successful
     * login result loads strAuthorUrl once. Other results are dispatched by their "__action"
     * string.
     */
    @Override
    public void onServiceCallback(Bundle retGroup)
    {
        super.onServiceCallback(retGroup);
        if (retGroup == null) {
            return;
        }

        String retAction = retGroup.getString("__action");
        int errCode = retGroup.getInt("errcode", 0);
        int nTaskId = retGroup.getInt("taskid", -1111);
        // Task ids are compared before the action string, so the register and login results are
        // recognised by id alone.
        if (nAutoRegisterTaskId == nTaskId) {

            if (errCode == 0) {
                reLogin();
            }
        } else if (nAutoLoginTaskId == nTaskId) {
            if (errCode == 0) {
                log.verbose("relogin successful");
                if ((strAuthorUrl != null) && (strAuthorUrl.length() > 1)) {
                    webView.loadUrl(composeUrl(strAuthorUrl));
                    strAuthorUrl = null;
                }

            }
        }  else if (retAction.equalsIgnoreCase("action_download_admob_xml")) {

            if (errCode == 0) {

                AppConfig acfg = AppConfig.getInstance(mContext);

                if (acfg.admobFlag.equalsIgnoreCase("1")) {
                    // Only posted when the downloaded config has admobFlag equal to "1"; message
                    // 27 is handled by OnlineMessageHandler.
                    mHandler.sendEmptyMessage(27);
                }
            }

        } else if (retAction.equalsIgnoreCase("action_sys_ntf_networkfailed")) {
            if (errCode == 0) { //net ok

                log.error("check network ok");
            }
        } else if (retAction.equalsIgnoreCase("action_get_mobee_host")) {
            if (errCode == 0) {

                log.warn("get mobee host ok");
            }
        }

    }

    /**
     * Page loading waits for the service connection because composeUrl and the reconnect check
     * both rely on m_SH and account data.
     */
    @Override
    public void onServiceConnected()
    {

        super.onServiceConnected();


        if (!m_SH.isNetworkConnected()) {
            AppConfig acfg = AppConfig.getInstance(this);
            OpenDataConnectionIfc dataConnection = OpenDataConnectionIfc.create(this,
                    acfg.sdkLevel, acfg.isOms, odci, acfg.apName);
            dataConnection.openDataConnection();
        }

        SharedPreferences pre = getSharedPreferences("serial_prefs", Context.MODE_PRIVATE);
        String lastUrl = pre.getString("last_online_url", null);
        // The saved URL has its host replaced with the configured serverHost before use. A URL
        // saved against an older host therefore still opens on the current server.
        if ((lastUrl != null) && (lastUrl.length() >= 2)) {
            lastUrl = StringUtil.replaceHost(lastUrl, AppConfig.getInstance(mContext).serverHost);
            webView.loadUrl(composeUrl(lastUrl));
        }
        else {
            webView.loadUrl(composeUrl(BookUrlPaths.getHost(mContext) + "/book/front/books.action?type=1"));
        }

        // The saved URL is cleared right after it is read, so it is restored only once; a later
        // connection falls back to the books list.
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("last_online_url", null);
        editor.commit();

        getAdmobXml();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the WebView history first; only when there is no history left does
        // the key reach the activity and close it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Clearing first stops the two entries from being added again each time the menu is
        // prepared.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
        menu.add(0, MENU_REFRESH, MENU_REFRESH, R.string.title_online_refresh).setIcon(
                R.drawable.btn_refresh);
        menu.add(0, MENU_EXIT, MENU_EXIT, R.string.title_online_exit).setIcon(
                R.drawable.btn_exit);

        return true;
    }

    /**
     * Method called when a Menu option is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem)
    {
        try {
            switch (aItem.getItemId()) {
                case MENU_EXIT:
                    finish();
                    break;
                case MENU_REFRESH:
                    onMenuRefresh(false);
                    break;
            }
        } catch (Exception e) {
            log.error("exception " + e);
        }
        // Exceptions from finish or refresh are logged and swallowed, and the superclass is always
        // called afterwards.
        return super.onOptionsItemSelected(aItem);
    }

    /**
     * Returns null when any argument is null or empty, or when the URL is shorter than 2
     * characters. If queryName appears anywhere in the URL as a substring, the URL is returned
     * unchanged, so a parameter is never added twice. Otherwise "?" or "&" is chosen by whether
     * the URL already has a query. For example, "h/book/a" with ("needmenu","true") gives
     * "h/book/a?needmenu=true".
     */
    private String addParam2Url(String urlPath, String queryName, String queryValue) {
        String finalUrl = null;
        if ((urlPath != null) && (urlPath.length() >= 2) && (queryName != null) && (queryName.length() > 0 ) && (queryValue != null) && (queryValue.length() > 0)) {
            int paramPos = urlPath.indexOf(queryName);
            if (paramPos >= 0) {
                finalUrl = urlPath;
            }
            else {
                int findPos = urlPath.indexOf("?");
                if (findPos >= 0) {
                    finalUrl = urlPath + "&" + queryName + "=" +  queryValue;
                }
                else {
                    finalUrl = urlPath + "?" + queryName + "=" +  queryValue;
                }
            }

        }
        else {
            log.error("invalid param, originUrl: " + urlPath  + ", paramValue: " + queryValue + ", paramName: " + queryName);
        }

        return finalUrl;
    }

    /**
     * Adds needmenu=true to URLs containing "/book", then always adds borqsPassport. For example,
     * "h/book/x" with passport P becomes "h/book/x?needmenu=true&borqsPassport=P". The result is
     * null only when url is null or shorter than 2 characters.
     */
    public final String composeUrl(String url) {
        String finalUrl = null;
        if ((url != null) && (url.length() >= 2)) {

            String passport = ConfStore.getConfValue(getContentResolver(), "account", "passport");
            // An empty or missing passport is replaced by a fixed literal, so the parameter is
            // always appended and addParam2Url never rejects the value.
            if ((passport == null) || (passport.length() <= 0)) {
                passport = "abc";
            }


            if ((url.indexOf("/book") >= 0)) {
                url = addParam2Url(url, "needmenu", "true");
            }


            url = addParam2Url (url, "borqsPassport", passport);

            finalUrl = url;

        } else {
            log.error("invalid param, url: " + url);
        }

        return finalUrl;
    }

    /**
     * Reads the last fetch time from "serial_prefs" and asks FormatUtils.isExpired, with 480,
     * whether to fetch again. onServiceCallback has a branch for the "action_download_admob_xml"
     * action.
     */
    private void getAdmobXml(){
        SharedPreferences pre = getSharedPreferences("serial_prefs", Context.MODE_PRIVATE);
        String isExpiredTime = pre.getString("get_admob_xml_time", null);
        try{
            if(FormatUtils.isExpired(480, isExpiredTime)){
                m_SH.downloadAdmobXml();
            }
        } catch (Exception e){
            log.error("ex: " + e);
        }
    }

    /**
     * Opening the reader is posted to mHandler as MSG_READ_CHAPTER rather than done inline, so it
     * runs on the handler's thread after the current call returns.
     */
    private void loadReadChapterActivity(String bookId){
        Message message = Message.obtain();
        message.what = MSG_READ_CHAPTER;
        message.obj = bookId;
        mHandler.sendMessage(message);
    }

    /**
     * Chooses the dialog from the stored bookStatus. A status of 0 or 2 gives the start-download
     * confirm. Any other status up to 3 gives the view confirm. A status of 5 first refreshes
     * name, author and finished flag, then gives the start confirm. Any other status opens the
     * reader directly. A book missing from the database is reset to status 0 and confirmed as
     * ADD_BOOK_ITEM.
     */
    public final void processDownloadClick(BookItem currentBook){
        boolean bExist = BookItemManager.getInstance(getApplicationContext()).isBookExist(currentBook.bookId);//判断本地数据库是否已经存在相同数据
        if(bExist){//如果已经存在    获取已经存在的  数据
            BookItem bookItem = BookItemManager.getInstance(getApplicationContext()).getBookItem(currentBook.bookId);
            if(bookItem != null){
                if(bookItem.bookStatus <= 3){
                    Message message = Message.obtain();
                    if(bookItem.bookStatus == 0 || bookItem.bookStatus == 2){
                        message.what = MSG_CONFIRM_START;
                    }else{
                        message.what = MSG_CONFIRM_VIEW;
                    }
                    message.obj = bookItem;
                    message.arg1 = UPDATE_BOOK_ITEM;

                    mHandler.sendMessage(message);

                }else if (bookItem.bookStatus == 5){
                    setBookItemNewValue(currentBook, bookItem, 0);

                    Message message = Message.obtain();
                    message.what = MSG_CONFIRM_START;
                    message.obj = bookItem;
                    message.arg1 = UPDATE_BOOK_ITEM;
                    mHandler.sendMessage(message);

                }else{
                    loadReadChapterActivity(currentBook.bookId);
                }
            }else{//为第一次下载。向下下载逻辑经行跳转
                currentBook.bookStatus = 0;
                Message message = Message.obtain();
                message.what = MSG_CONFIRM_START;
                message.obj = currentBook;
                message.arg1 = ADD_BOOK_ITEM;

                mHandler.sendMessage(message);
            }
        }else{//不存在  向下下载逻辑经行跳转
            currentBook.bookStatus = 0;
            Message message = Message.obtain();
            message.what = MSG_CONFIRM_START;
            message.obj = currentBook;
            message.arg1 = ADD_BOOK_ITEM;

            mHandler.sendMessage(message);
        }
    }

    /**
     * nFlag 0 copies name, author and finished flag; any other value copies name, author,
     * readedChapter and chapterNum instead. logoDefault is always brought to the new value. Only
     * the in-memory bookOld changes; callers decide whether to save it.
     */
    private void setBookItemNewValue(BookItem bookNew, BookItem bookOld, int nFlag){
        if(nFlag == 0){
            bookOld.bookName = bookNew.bookName;
            bookOld.bookAuthor = bookNew.bookAuthor;
            bookOld.isFinished = bookNew.isFinished;
        }else{
            bookOld.bookName = bookNew.bookName;
            bookOld.bookAuthor = bookNew.bookAuthor;
            bookOld.readedChapter = bookNew.readedChapter;
            bookOld.chapterNum = bookNew.chapterNum;
        }
        if(bookOld.logoDefault != bookNew.logoDefault){
            bookOld.logoDefault = bookNew.logoDefault;
        }
    }


    /**
     * Opening a chapter always ends with the book stored at status 5, except for statuses 1 and 3
     * (and others up to 3 not equal to 0 or 2). For those, the refreshed item is sent as a view
     * confirm and is not saved here. A book not in the database is added with status 5 before the
     * reader opens.
     */
    public final void processReadChapterClick(BookItem currentBook){
        boolean bExist = BookItemManager.getInstance(getApplicationContext()).isBookExist(currentBook.bookId);
        if(bExist){
            BookItem bookItem = BookItemManager.getInstance(getApplicationContext()).getBookItem(currentBook.bookId);
            if(bookItem != null){
                if(bookItem.bookStatus <= 3){
                    Message message = Message.obtain();
                    if (bookItem.bookStatus == 0 || bookItem.bookStatus == 2){
                        setBookItemNewValue(currentBook, bookItem, 1);
                        bookItem.bookStatus = 5;
                        BookItemManager.getInstance(getApplicationContext()).updateBookItem(bookItem);
                        loadReadChapterActivity(currentBook.bookId);
                    }
                    else{
                        setBookItemNewValue(currentBook, bookItem, 1);
                        message.what = MSG_CONFIRM_VIEW;
                        message.obj = bookItem;
                        message.arg1 = UPDATE_BOOK_ITEM;
                    }
                    mHandler.sendMessage(message);
                }else{
                    // When the page asks for a different chapter than the one last read, the saved
                    // offset is reset to 0 so reading starts at the top of that chapter.
                    if(currentBook.readedChapter != bookItem.readedChapter){ 	//如果阅读页不是上一次 阅读的章节   初始化偏移值
                        bookItem.bookOffset = 0;
                        log.error("bookOffSet: " + bookItem.bookOffset);
                    }
                    setBookItemNewValue(currentBook, bookItem, 1);
                    //更新数据库
                    BookItemManager.getInstance(getApplicationContext()).updateBookItem(bookItem);
                    loadReadChapterActivity(currentBook.bookId);
                }
            }else{
                currentBook.bookStatus = 5;
                BookItemManager.getInstance(getApplicationContext()).addBookItem(currentBook);
                loadReadChapterActivity(currentBook.bookId);
            }
        }else{//数据库不存在本书  执行表加入 动作
            currentBook.bookStatus = 5;
            BookItemManager.getInstance(getApplicationContext()).addBookItem(currentBook);
            loadReadChapterActivity(currentBook.bookId);
        }
    }

    /**
     * Reloads the current page when there is one; otherwise it loads the default books list. It
     * then asks the local interface environment to recheck its child views.
     */
    private void onMenuRefresh (boolean bForceReload) {
        if (!m_SH.isNetworkConnected()) {
            AppConfig acfg = AppConfig.getInstance(this);
            OpenDataConnectionIfc dataConnection = OpenDataConnectionIfc.create(this,
                    acfg.sdkLevel, acfg.isOms, odci, acfg.apName);
            dataConnection.openDataConnection();
        }

        String  url = webView.getUrl();

        if ((url != null) && (url.length() > 0)) {
            webView.reload();
        }
        else {
            webView.loadUrl(composeUrl(BookUrlPaths.getHost(mContext) + "/book/front/books.action?type=1"));
        }

        if ( m_localIfcEnv != null) {
            m_localIfcEnv.checkChildViews();
        }

    }

    /**
     * Without a stored logon name it falls back to automatic registration, whose success returns
     * here through onServiceCallback. The account is treated as temporary only when "is_temp" is
     * exactly "1". The returned task id is kept so the login result can be recognised.
     */
    private void reLogin() {
        String  logonName = ConfStore.getConfValue(getContentResolver(), "account", "logonname");
        if ((logonName == null) || (logonName.length() <= 0))  {
            reRegister();
            return;
        }

        String passwordValue = ConfStore.getConfValue(getContentResolver(), "account", "userpassword");
        String isTempValue = ConfStore.getConfValue(getContentResolver(), "account", "is_temp");
        boolean isTemp = false;
        if ((isTempValue == null)|| (!"1".equals(isTempValue)))  {
            isTemp = false;
        }
        else  {
            isTemp = true;
        }

        nAutoLoginTaskId = m_SH.login(logonName, passwordValue, isTemp);

    }

    public final void reRegister() {


        nAutoRegisterTaskId = m_SH.requestAutoRegister();

    }

    WebChromeClient m_webChromeClient = new OnlineWebChromeClient(this);

    WebViewClient m_vwcClient = new OnlineWebViewClient(this);

    OpenDataConnectionIfc.Callback odci = new OnlineDataConnectionCallback (this);

    public Handler m_handler = new WebLoadingHandler(this);

    /**
     * The "{0}" marker in the message resource is replaced by the book name. nFlag is passed
     * unchanged to the listener that adds or updates the book when Download is pressed.
     */
    public final void showStartDownloadConfirm(final BookItem popBook, final int nFlag){
        String message = getString(R.string.message_sure_start_download).replace("{0}", popBook.bookName);


        new AlertDialog.Builder(mContext).setTitle(R.string.message_title).
                setMessage(message).setPositiveButton(R.string.btn_download, new BookAddOrUpdateDialogListener(this, popBook, nFlag)).
                setNegativeButton(R.string.btn_download_cancel, new DismissClickListener (this)).
                show();


    }
    /**
     * Same pattern as showStartDownloadConfirm, but with the update texts;
     * BookUpdateResultListener receives nFlag and the book.
     */
    public final void showDownloadingConfirm(final BookItem popBook, final int nFlag){
        String message = getString(R.string.message_sure_update_download).replace("{0}", popBook.bookName);
        new AlertDialog.Builder(mContext).setTitle(R.string.message_updateTitle).
                setMessage(message).setPositiveButton(R.string.btn_update, new BookUpdateResultListener(this, nFlag, popBook)).
                setNegativeButton(R.string.btn_update_cancel, new CancelClickListener (this)).
                show();
    }





}
