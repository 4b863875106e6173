/*
 * Shows one chapter of a book at a time, split into screen pages, and turns pages on taps, flings
 * and toolbar controls. loadChapterContent decodes the chapter into chapterContent, either from a
 * downloaded chapter file or, for an imported book, from an 8 KB slice of one local file.
 * calculatePage puts that text into the hidden measuring view, and splitPage and loadCurPage use
 * its line layout to count pages and cut out the visible part. Page-turn effects and status go
 * through numbered messages to mHander. onPause writes the reading position in bookItem back
 * through BookItemManager.
 */
package com.garnovex.sishuchuanku.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Layout;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.sishuchuanku.BookChapterItem;
import com.garnovex.sishuchuanku.BookDbHelper;
import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.BookItemManager;
import com.garnovex.sishuchuanku.BookSetting;
import com.garnovex.sishuchuanku.AppConfig;
import com.garnovex.sishuchuanku.ChapterChooserClickListener;
import com.garnovex.sishuchuanku.ChapterDownloadTask;
import com.garnovex.sishuchuanku.DownloadPropertyTask;
import com.garnovex.sishuchuanku.EncodingDetector;
import com.garnovex.sishuchuanku.FormatUtils;
import com.garnovex.sishuchuanku.FullScreenToggleListener;
import com.garnovex.sishuchuanku.LoadPropertyTask;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.MenuHideTimer;
import com.garnovex.sishuchuanku.NextChapterClickListener;
import com.garnovex.sishuchuanku.OpenSettingsClickListener;
import com.garnovex.sishuchuanku.OrientationToggleListener;
import com.garnovex.sishuchuanku.PageSeekBarListener;
import com.garnovex.sishuchuanku.PostMessageTask;
import com.garnovex.sishuchuanku.PrevChapterClickListener;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.ReadBookHandler;
import com.garnovex.sishuchuanku.DelayedMessageTask;
import com.garnovex.sishuchuanku.TutorialAnimationListener;
import com.garnovex.sishuchuanku.BookUrlPaths;
import com.garnovex.sishuchuanku.loginclient.BasicActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * Acts as its own GestureDetector listener: onTouchEvent feeds every touch to mGestureDetector,
 * which calls back onSingleTapUp and onFling to turn pages.
 */
public class ReadBookContentActivity extends BasicActivity implements
        GestureDetector.OnGestureListener {

    public static final Logger log = LoggerFactory.getLogger();

    /**
     * Static, so its value outlives one reader instance, and onDestroy puts it back to 0.
     * setToolbarChapterInfo reads the chapter table only when it is neither 0 nor 1. getChapterDir
     * sets 2 once the provider returns chapter rows, and a failed property download resets it to
     * 0.
     */
    public static int loadDirState = 0;

    private GestureDetector mGestureDetector;

    /**
     * Screen-bright wake lock acquired in onResume and released in onPause; it is not reference
     * counted, so one release undoes any number of acquires.
     */
    private PowerManager.WakeLock mWakeLock;

    public Context mContext;
    /**
     * Request codes matched in onActivityResult: 102 expects a chapter_id extra in the result, 103
     * a save_setting_action extra.
     */
    public int REQUEST_CHAPTER_CODE = 102;
    public int REQUEST_SETTING_CODE = 103;

    public String bookId;
    public LinearLayout txtSection;
    private LinearLayout loadingView;
    public TextView splitTipView;

    public LinearLayout llShowMenu;
    private TextView txtNowChapter;
    private TextView txtNowProgress;
    private CountDownTimer timer;
    SeekBar seekPage;

    LinearLayout llBackTransparent;

    private ImageView btnPrevChapter;
    private ImageView btnNextChapter;
    public TextView pageInfoView;
    private ImageView btnChoiceChapter;
    public ImageView btnLandPort;
    private ImageView btnFullScreen;
    private ImageView btnSetting;

    /**
     * Page count of the current chapter as computed by splitPage, and the shown page as a 0-based
     * index; nCurPage starts from bookItem.bookOffset and is saved back there in onPause.
     */
    public int nTotalPage = 0;
    public int nCurPage = 0;

    /**
     * ScreenLine is how many lines fit in the measuring view's height; ScreenTotalCnt starts as
     * its line count and splitPage then reduces it by half a screen before dividing.
     */
    private int ScreenLine = 0;
    private int ScreenTotalCnt = 0;

    /**
     * Character index in chapterContent where the shown page starts; set by loadCurPage and read
     * by calculatePageByOffset after a re-split.
     */
    private int offset = 0;

    public BookItem bookItem;


    /**
     * Id of the pending chapter download; onServiceCallback compares each result's taskid with it,
     * and -1 means none was recorded.
     */
    public int downloadChapterTaskId = -1;

    /**
     * 1-based number of the chapter being read; saved to bookItem.readedChapter in onPause.
     */
    public int nCurChapter = 0;

    /**
     * bJumpPrev makes the next splitPage open the last page, for stepping back across a chapter
     * start. nJumpChapter and bJumpChapter hold a chapter picked from the chapter list until
     * calculatePage applies it. bSetting makes the next splitPage find the page by offset after a
     * layout change.
     */
    private boolean bJumpPrev = false;
    public int nJumpChapter = -1;
    private boolean bJumpChapter = false;
    private boolean bSetting = false;

    /**
     * The four areas hold the visible page; in this class only txtContent and txtContent2 ever
     * receive page text, the other two get only styling.
     */
    private TextView txtContent = null;
    public BookContentTouchLayout ebookArea = null;

    private TextView txtContent2 = null;
    public BookContentTouchLayout ebookArea2 = null;

    private TextView txtContent3 = null;
    public BookContentTouchLayout ebookArea3 = null;

    private TextView txtContent4 = null;
    public BookContentTouchLayout ebookArea4 = null;

    /**
     * Hidden measuring pair: the whole chapter goes into txContentTest so its Layout gives line
     * starts and ends, and applySetting styles it exactly like the visible views so its lines
     * match the pages shown.
     */
    private TextView txContentTest = null;
    public BookContentTouchLayout llContentTest = null;

    /**
     * -1 until the first page is placed, after which setContent and updateBookContent set it to 0.
     * While it is 0, setContent writes to txtContent2 and updateBookContent to txtContent; any
     * other value reverses that.
     */
    public int frontArea = -1;

    // 1: forward, 2: backward, 3: up, 4: down, 10000: no gesture
    public int gestureType = 10000;

    /**
     * When true, the next fling that passes the speed tests is consumed without turning a page,
     * and the flag is cleared.
     */
    public boolean disableDispatchEvent = false;

    TextView bookTip;
    TextView admobTip;

    /**
     * ReadBookHandler bound to this activity, created with the activity on the main thread; the
     * numbered messages sent from here and from the background tasks are handled there.
     */
    public Handler mHander = new ReadBookHandler(this);

    /**
     * Set by getChapterDir to the property file path built from bookId, just before the property
     * file is loaded or downloaded.
     */
    public String propertyFilepath = "";

    /**
     * Starts from the count stored for this book and grows by one on every loadNewChapter call,
     * whether or not the chapter loads; onPause stores it only for books that are not imported.
     */
    private int readedChapterCnt = 0;

    /**
     * INVISIBLE rather than GONE keeps the layout in place; while loadingView is visible the menu
     * key and taps are consumed and ignored.
     */
    public final void showLoadingDialog(boolean bShow) {
        if (bShow) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For an imported book the title is the file path in updatedInfo and progress uses
     * nCurChapter; otherwise title and chapter id come from the chapter table. Progress is an
     * integer percent: chapter 3 of 12 gives 3 * 100 / 12 = 25.
     */
    public final void setToolbarChapterInfo() {
        if (bImportBook) {
            txtNowChapter.setText(bookItem.updatedInfo);
            String strProgress = String.format(
                    getString(R.string.display_book_progress), nCurChapter * 100
                    / bookItem.chapterNum);
            txtNowProgress.setText(strProgress);

            String strTip = getString(R.string.format_book_tip);
            String tipText = strTip.replace("{0}", nCurChapter + "");
            tipText = tipText.replace("{1}", bookItem.chapterNum + "");
            bookTip.setText(tipText);
        } else {
            // Chapter directory not ready: show a blank title and 0% without querying the table.
            if (loadDirState == 1 || loadDirState == 0) {
                txtNowChapter.setText("");
                txtNowProgress.setText("0%");
                return;
            }

            BookChapterItem item = BookDbHelper.readBookChapterItem(
                    getContentResolver(), bookId, nCurChapter + "");
            if (item == null) {
                txtNowChapter.setText("");
            } else {
                String chapterName = item.chapterName;
                if (chapterName == null) {
                    txtNowChapter.setText("");
                } else {
                    txtNowChapter.setText(chapterName);
                }
            }

            // Progress and the chapter tip are built only with a positive chapter id and chapter
            // count; otherwise 0% is shown and bookTip keeps its previous text.
            if (item != null && item.chapterId > 0 && bookItem.chapterNum > 0) {
                String strProgress = String.format(
                        getString(R.string.display_book_progress), item.chapterId
                                * 100 / bookItem.chapterNum);
                txtNowProgress.setText(strProgress);

                String strTip = getString(R.string.format_book_tip);
                String tipText = strTip.replace("{0}", item.chapterId + "");
                tipText = tipText.replace("{1}", bookItem.chapterNum + "");
                bookTip.setText(tipText);
            } else {
                txtNowProgress.setText("0%");
            }
        }
    }

    /**
     * Shows the page 1-based and sizes the seek bar 0-based: with nCurPage 2 of 10 pages the label
     * reads 3/10, the max is 9 and progress is 2. With no pages the max stays 0.
     */
    public final void setToolbarPageInfo() {
        int total = nTotalPage;
        int page = nCurPage + 1;

        StringBuilder sbprogressInfo = new StringBuilder();
        sbprogressInfo.append(page).append("/").append(total);
        pageInfoView.setText(sbprogressInfo.toString());
        seekPage.setMax(total > 0 ? total - 1 : total);
        seekPage.setProgress(0);
        seekPage.setProgress(page - 1);
        seekPage.requestLayout();
    }

    /**
     * Attaches the toolbar and seek bar listeners, each given this activity, and shows the ad;
     * onCreate does not call it, so the controls have no listeners until it runs.
     */
    public final void initialView() {
        btnFullScreen.setOnClickListener(new FullScreenToggleListener(this));
        btnChoiceChapter.setOnClickListener(new ChapterChooserClickListener(this));
        btnLandPort.setOnClickListener(new OrientationToggleListener(this));
        btnSetting.setOnClickListener(new OpenSettingsClickListener(this));
        seekPage.setOnSeekBarChangeListener(new PageSeekBarListener(this));
        btnNextChapter.setOnClickListener(new NextChapterClickListener(this));
        btnPrevChapter.setOnClickListener(new PrevChapterClickListener(this));
        showAd();
    }

    LinearLayout llAdmob;

    /**
     * Only passes the account-error flag through to BasicActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, boolean handleAccountErrors) {
        super.onCreate(savedInstanceState, handleAccountErrors);
    }

    /**
     * Finishes at once, before any view is set up, without a book_id extra or when BookItemManager
     * has no item for it; onDestroy checks bookItem for that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the window starts in a fixed orientation;
        // applySetting(3) later replaces it with the stored portrait or landscape choice.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra("book_id");
            if (bookId == null || bookId.length() <= 0) {
                log.error("bookId is null");
                finish();
                return;
            }
            bookItem = BookItemManager.getInstance(getApplicationContext()).getBookItem(bookId);
            if (bookItem == null) {
                log.error("bookItem is null");
                finish();
                return;
            }

            nCurPage = bookItem.bookOffset;

            nCurChapter = bookItem.readedChapter;
            // Chapters are 1-based, so a zero or negative readedChapter opens chapter 1.
            // bookOffset restores the page, and splitPage clamps it later.
            if (nCurChapter <= 0) {
                nCurChapter = 1;
            }

            // Seeds the read-chapter counter that loadNewChapter increments and onPause stores.
            readedChapterCnt = BookItemManager.getInstance(this).getReadedCount(bookId);

            // status 6 marks a book imported from a local file
            if (bookItem.bookStatus == 6) {
                bImportBook = true;
            }
        }

        setContentView(R.layout.activity_read_book);

        mContext = this;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The tag is the class name; the lock is only taken in onResume.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                getClass().getName());
        mWakeLock.setReferenceCounted(false);

        llShowMenu = (LinearLayout) findViewById(R.id.llShowMenu);
        txtNowChapter = (TextView) findViewById(R.id.txtNowChapter);
        txtNowProgress = (TextView) findViewById(R.id.txtNowProgress);
        txtSection = (LinearLayout) findViewById(R.id.txtSection);
        loadingView = (LinearLayout) findViewById(R.id.loadingview);
        loadingView.setVisibility(View.INVISIBLE);
        splitTipView = (TextView) findViewById(R.id.splitingPageTip);

        BookSetting appConfig = new BookSetting(this);
        // The tutorial overlay shows when bookItem.showTutorial is 0 and the setting reports
        // isCloseTutorial true; showTutorial() later sets the item's flag to 1 so a later open
        // skips it.
        if (bookItem.showTutorial == 0 && appConfig.isCloseTutorial()) {
            showTutorial = true;
        }

        tutorialLayout = (LinearLayout) findViewById(R.id.tutorialLayout);
        if (showTutorial) {
            tutorialLayout.setVisibility(View.VISIBLE);
        } else {
            tutorialLayout.setVisibility(View.INVISIBLE);
        }

        // Uses this activity as listener; onTouchEvent hands it the events.
        mGestureDetector = new GestureDetector(this);
        llContentTest = (BookContentTouchLayout) findViewById(R.id.llContentTest);
        txContentTest = (TextView) findViewById(R.id.content4);

        // The text views are transparent so the color or image set on each area shows through.
        txContentTest.setBackgroundColor(Color.TRANSPARENT);

        txtContent = (TextView) findViewById(R.id.content1);
        txtContent.setBackgroundColor(Color.TRANSPARENT);
        ebookArea = (BookContentTouchLayout) findViewById(R.id.ebookArea);

        txtContent2 = (TextView) findViewById(R.id.content2);
        txtContent2.setBackgroundColor(Color.TRANSPARENT);
        ebookArea2 = (BookContentTouchLayout) findViewById(R.id.ebookArea2);

        txtContent3 = (TextView) findViewById(R.id.content3);
        txtContent3.setBackgroundColor(Color.TRANSPARENT);
        ebookArea3 = (BookContentTouchLayout) findViewById(R.id.ebookArea3);

        txtContent4 = (TextView) findViewById(R.id.content5);
        txtContent4.setBackgroundColor(Color.TRANSPARENT);
        ebookArea4 = (BookContentTouchLayout) findViewById(R.id.ebookArea4);

        // Only the first area starts visible; applySetting(3) below overwrites these colors and
        // also styles ebookArea4 and llContentTest.
        ebookArea.setBackgroundColor(Color.WHITE);
        ebookArea2.setBackgroundColor(Color.WHITE);
        ebookArea3.setBackgroundColor(Color.WHITE);
        ebookArea2.setVisibility(View.INVISIBLE);
        ebookArea3.setVisibility(View.INVISIBLE);

        btnSetting = (ImageView) findViewById(R.id.btnSetting);
        btnChoiceChapter = (ImageView) findViewById(R.id.btnChoiceChapter);
        btnLandPort = (ImageView) findViewById(R.id.btnLandPort);

        // The full-screen button is found under the btnDiscuss id.
        btnFullScreen = (ImageView) findViewById(R.id.btnDiscuss);
        seekPage = (SeekBar) findViewById(R.id.seekChapter);
        // Placeholder range and label until setToolbarPageInfo has a page count.
        seekPage.setMax(1);
        seekPage.setProgress(0);
        btnNextChapter = (ImageView) findViewById(R.id.btnNextChapter);
        btnPrevChapter = (ImageView) findViewById(R.id.btnPrevChapter);
        pageInfoView = (TextView) findViewById(R.id.readedCharaterInfo);
        pageInfoView.setText("../..");

        llBackTransparent = (LinearLayout) findViewById(R.id.llbackTransparent);

        // Applies text layout, colors and orientation from stored settings before any chapter is
        // measured.
        applySetting(3);

        llAdmob = (LinearLayout) findViewById(R.id.llAdmob);

        admobTip = (TextView) findViewById(R.id.txtAdmobTip);
        bookTip = (TextView) findViewById(R.id.txtBookTip);

        // {0} becomes the book name and {1} the author; clearAdmob restores this same text.
        String strTip = getString(R.string.format_default_tip);
        String tipText = strTip.replace("{0}", bookItem.bookName);
        tipText = tipText.replace("{1}", bookItem.bookAuthor);
        admobTip.setText(tipText);

        // PostMessageTask gets this activity and runs on its own thread.
        new Thread(new PostMessageTask(this)).start();
    }

    // settingChanged: 1 = text layout, 2 = colors and orientation, 3 = both
    public final void applySetting(int settingChanged) {
        // A fresh BookSetting is read on each call; a value other than 1, 2 or 3 changes nothing.
        BookSetting appConfig = new BookSetting(this);

        // Every text view, the measuring txContentTest included, and every area, llContentTest
        // included, get the same size, shadow, padding and spacing, since splitPage counts lines
        // in the measuring view and those must match the lines shown.
        if ((settingChanged == 3)
                || (settingChanged == 1)) {
            this.txtContent.setTextSize(appConfig.getTextSize());
            this.txtContent2.setTextSize(appConfig.getTextSize());
            this.txtContent3.setTextSize(appConfig.getTextSize());
            this.txtContent4.setTextSize(appConfig.getTextSize());
            this.txContentTest.setTextSize(appConfig.getTextSize());
            this.txtContent.setShadowLayer(appConfig.getShadowRadius(),
                    appConfig.getShadowDx(), appConfig.getShadowDy(),
                    appConfig.getTextShadowColor());
            this.txtContent2.setShadowLayer(appConfig.getShadowRadius(),
                    appConfig.getShadowDx(), appConfig.getShadowDy(),
                    appConfig.getTextShadowColor());
            this.txtContent3.setShadowLayer(appConfig.getShadowRadius(),
                    appConfig.getShadowDx(), appConfig.getShadowDy(),
                    appConfig.getTextShadowColor());
            this.txtContent4.setShadowLayer(appConfig.getShadowRadius(),
                    appConfig.getShadowDx(), appConfig.getShadowDy(),
                    appConfig.getTextShadowColor());
            this.txContentTest.setShadowLayer(appConfig.getShadowRadius(),
                    appConfig.getShadowDx(), appConfig.getShadowDy(),
                    appConfig.getTextShadowColor());

            this.ebookArea.setPadding(appConfig.getPaddingLeft(),
                    appConfig.getPaddingTop(), appConfig.getPaddingRight(),
                    appConfig.getPaddingBottom());
            this.ebookArea2.setPadding(appConfig.getPaddingLeft(),
                    appConfig.getPaddingTop(), appConfig.getPaddingRight(),
                    appConfig.getPaddingBottom());
            this.ebookArea3.setPadding(appConfig.getPaddingLeft(),
                    appConfig.getPaddingTop(), appConfig.getPaddingRight(),
                    appConfig.getPaddingBottom());
            this.ebookArea4.setPadding(appConfig.getPaddingLeft(),
                    appConfig.getPaddingTop(), appConfig.getPaddingRight(),
                    appConfig.getPaddingBottom());
            this.llContentTest.setPadding(appConfig.getPaddingLeft(),
                    appConfig.getPaddingTop(), appConfig.getPaddingRight(),
                    appConfig.getPaddingBottom());

            this.txtContent.setLineSpacing(appConfig.getLineSpacingAdd(),
                    BookSetting.getFixedScale());
            this.txtContent2.setLineSpacing(appConfig.getLineSpacingAdd(),
                    BookSetting.getFixedScale());
            this.txtContent3.setLineSpacing(appConfig.getLineSpacingAdd(),
                    BookSetting.getFixedScale());
            this.txtContent4.setLineSpacing(appConfig.getLineSpacingAdd(),
                    BookSetting.getFixedScale());
            this.txContentTest.setLineSpacing(appConfig.getLineSpacingAdd(),
                    BookSetting.getFixedScale());
        }

        if ((settingChanged == 3)
                || (settingChanged == 2)) {
            // The overlay color comes from the brightness setting through
            // FormatUtils.clampToAlpha; night mode below replaces it with clampToAlpha(125).
            this.llBackTransparent.setBackgroundColor(FormatUtils
                    .clampToAlpha(appConfig.getBrightness()));
            // Screen 0 locks portrait and shows the landscape icon; any other value locks
            // landscape.
            if (appConfig.getScreen() == 0) {
                btnLandPort.setBackgroundResource(R.drawable.top_landsurface);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                btnLandPort
                        .setBackgroundResource(R.drawable.top_portrait_bg_selector);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Night mode ignores the theme: white text on black areas, and it also sets the
            // full-screen window flag.
            if (appConfig.isNightMode()) {
                this.txtContent.setTextColor(Color.WHITE);
                this.txtContent2.setTextColor(Color.WHITE);
                this.txtContent3.setTextColor(Color.WHITE);
                this.txtContent4.setTextColor(Color.WHITE);
                this.txContentTest.setTextColor(Color.WHITE);

                this.ebookArea.setBackgroundColor(Color.BLACK);
                this.ebookArea2.setBackgroundColor(Color.BLACK);
                this.ebookArea3.setBackgroundColor(Color.BLACK);
                this.ebookArea4.setBackgroundColor(Color.BLACK);
                this.llContentTest.setBackAreaColor(Color.BLACK);
                this.llBackTransparent.setBackgroundColor(FormatUtils
                        .clampToAlpha(125));
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // Themes 0 to 2 use the stored text and background colors, 3 and 4 fixed
                // drawables, 5 the custom colors and 6 a background image file; other ids leave
                // colors as they were.
                switch (appConfig.getThemeId()) {
                    case 0:
                    case 1:
                    case 2:
                        this.txtContent.setTextColor(appConfig.getTextColor());
                        this.txtContent2.setTextColor(appConfig.getTextColor());
                        this.txtContent3.setTextColor(appConfig.getTextColor());
                        this.txtContent4.setTextColor(appConfig.getTextColor());
                        this.txContentTest.setTextColor(appConfig.getTextColor());
                        this.ebookArea.setBackgroundColor(appConfig
                                .getTextBackgroundColor());
                        this.ebookArea2.setBackgroundColor(appConfig
                                .getTextBackgroundColor());
                        this.ebookArea3.setBackgroundColor(appConfig
                                .getTextBackgroundColor());
                        this.ebookArea4.setBackgroundColor(appConfig
                                .getTextBackgroundColor());
                        this.llContentTest.setBackAreaColor(appConfig
                                .getTextBackgroundColor());
                        break;
                    case 3:
                        this.txtContent.setTextColor(appConfig.getTextColor());
                        this.txtContent2.setTextColor(appConfig.getTextColor());
                        this.txtContent3.setTextColor(appConfig.getTextColor());
                        this.txtContent4.setTextColor(appConfig.getTextColor());
                        this.txContentTest.setTextColor(appConfig.getTextColor());
                        this.ebookArea.setBackgroundResource(R.drawable.mainback_1);
                        this.ebookArea2.setBackgroundResource(R.drawable.mainback_1);
                        this.ebookArea3.setBackgroundResource(R.drawable.mainback_1);
                        this.ebookArea4.setBackgroundResource(R.drawable.mainback_1);
                        this.llContentTest.setBackgroundResource(R.drawable.mainback_1);
                        break;
                    case 4:
                        this.txtContent.setTextColor(appConfig.getTextColor());
                        this.txtContent2.setTextColor(appConfig.getTextColor());
                        this.txtContent3.setTextColor(appConfig.getTextColor());
                        this.txtContent4.setTextColor(appConfig.getTextColor());
                        this.txContentTest.setTextColor(appConfig.getTextColor());
                        // Theme 4 replaces the configured shadow with a fixed one of radius 1 and
                        // offset 2, 2 on every text view.
                        this.txtContent.setShadowLayer(1, 2, 2,
                                appConfig.getTextShadowColor());
                        this.txtContent2.setShadowLayer(1, 2, 2,
                                appConfig.getTextShadowColor());
                        this.txtContent3.setShadowLayer(1, 2, 2,
                                appConfig.getTextShadowColor());
                        this.txtContent4.setShadowLayer(1, 2, 2,
                                appConfig.getTextShadowColor());
                        this.txContentTest.setShadowLayer(1, 2, 2,
                                appConfig.getTextShadowColor());

                        this.ebookArea.setBackgroundResource(R.drawable.mainback_2);
                        this.ebookArea2.setBackgroundResource(R.drawable.mainback_2);
                        this.ebookArea3.setBackgroundResource(R.drawable.mainback_2);
                        this.ebookArea4.setBackgroundResource(R.drawable.mainback_2);
                        this.llContentTest.setBackgroundResource(R.drawable.mainback_2);
                        break;
                    case 5:
                        this.txtContent.setTextColor(appConfig.getCustomTextColor());
                        this.txtContent2.setTextColor(appConfig.getCustomTextColor());
                        this.txtContent3.setTextColor(appConfig.getCustomTextColor());
                        this.txtContent4.setTextColor(appConfig.getCustomTextColor());
                        this.txContentTest
                                .setTextColor(appConfig.getCustomTextColor());
                        this.ebookArea.setBackgroundColor(appConfig.getCustomBgColor());
                        this.ebookArea2.setBackgroundColor(appConfig.getCustomBgColor());
                        this.ebookArea3.setBackgroundColor(appConfig.getCustomBgColor());
                        this.ebookArea4.setBackgroundColor(appConfig.getCustomBgColor());
                        this.llContentTest.setBackAreaColor(appConfig.getCustomBgColor());
                        break;
                    case 6:
                        this.txtContent.setTextColor(appConfig
                                .getCustomImageTextColor());
                        this.txtContent2.setTextColor(appConfig
                                .getCustomImageTextColor());
                        this.txtContent3.setTextColor(appConfig
                                .getCustomImageTextColor());
                        this.txtContent4.setTextColor(appConfig
                                .getCustomImageTextColor());
                        this.txContentTest.setTextColor(appConfig
                                .getCustomImageTextColor());
                        // The image is used only when the stored path names an existing regular
                        // file; each area gets its own Drawable decoded from it.
                        String pathName = appConfig.getBgImage();
                        if ((pathName != null) && new File(pathName).exists()
                                && new File(pathName).isFile()) {
                            this.ebookArea.setBackgroundDrawable(Drawable
                                    .createFromPath(pathName));
                            this.ebookArea2.setBackgroundDrawable(Drawable
                                    .createFromPath(pathName));
                            this.ebookArea3.setBackgroundDrawable(Drawable
                                    .createFromPath(pathName));
                            this.ebookArea4.setBackgroundDrawable(Drawable
                                    .createFromPath(pathName));
                            this.llContentTest
                                    .setBackgroundDrawable(Drawable
                                            .createFromPath(pathName));
                            break;
                        }
                        // no usable background image: fall back to the default one
                        this.ebookArea.setBackgroundResource(R.drawable.mainback_1);
                        this.ebookArea2.setBackgroundResource(R.drawable.mainback_1);
                        this.ebookArea3.setBackgroundResource(R.drawable.mainback_1);
                        this.ebookArea4.setBackgroundResource(R.drawable.mainback_1);
                        this.llContentTest.setBackgroundResource(R.drawable.mainback_1);
                        break;
                }
            }
        }
    }

    /**
     * Prepares a re-split after a layout change: bSetting makes splitPage look up the page holding
     * offset, and bSplitingPage makes the next loadCurPage force a refresh and send messages 18
     * and 22. Messages 21 and 17 go out first, then DelayedMessageTask runs on its own thread.
     */
    public final void configChangeSplitPage() {
        bSetting = true;
        mHander.sendEmptyMessage(21);
        mHander.sendEmptyMessage(17);
        bSplitingPage = true;
        new Thread(new DelayedMessageTask(this)).start();
    }

    /**
     * LoadPropertyTask runs on a new thread; getChapterDir sets propertyFilepath before calling
     * this.
     */
    public final void loadPropertyFile() {
        new Thread(new LoadPropertyTask(this)).start();
    }

    /**
     * Hides the ad and puts the book name and author back into admobTip.
     */
    private void clearAdmob() {
        hideAd();
        String strTip = getString(R.string.format_default_tip);
        String tipText = strTip.replace("{0}", bookItem.bookName);
        tipText = tipText.replace("{1}", bookItem.bookAuthor);
        admobTip.setText(tipText);
    }

    /**
     * Resets the static loadDirState so the next reader starts without directory state.
     */
    @Override
    protected void onDestroy() {
        loadDirState = 0;
        // A reader finished in onCreate for want of a book has no views and no book to show.
        if (bookItem != null) clearAdmob();
        super.onDestroy();
    }

    /**
     * Stores the page, chapter, current time and isUpdate 0 in bookItem and passes it to
     * scheduleBookItem; read counts are saved for every book but updated only for downloaded ones.
     * The wake lock is released last.
     */
    @Override
    protected void onPause() {
        super.onPause();
        log.debug("onPause");

        bookItem.bookOffset = nCurPage;
        bookItem.readedChapter = nCurChapter;
        bookItem.timeStamp = FormatUtils.getCurrentTime();
        bookItem.isUpdate = 0;
        if (!bImportBook) {
            BookItemManager.getInstance(getApplicationContext()).setReadedCount(bookId, readedChapterCnt);
        }
        BookItemManager.getInstance(getApplicationContext()).saveReadedCounts();
        BookItemManager.getInstance(getApplicationContext()).scheduleBookItem(bookItem);
        mWakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug("onResume");
        // Keeps the screen on while the book is shown; onPause releases it.
        mWakeLock.acquire();
    }

    /**
     * Fades the menu out if shown; otherwise fades it in and starts a new 5-second MenuHideTimer,
     * cancelling any earlier one so only the newest is running.
     */
    private void swapShowFloatingMenuBar() {
        if (llShowMenu.getVisibility() == View.VISIBLE) {
            llShowMenu.setVisibility(View.INVISIBLE);
            llShowMenu.startAnimation(AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_out));
        } else {
            llShowMenu.setVisibility(View.VISIBLE);
            llShowMenu.startAnimation(AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_in));
            if (timer != null) {
                timer.cancel();
            }
            timer = new MenuHideTimer(this, 5 * 1000, 5 * 1000);
            timer.start();
        }
    }

    /**
     * The menu key is consumed while loading; otherwise it toggles the menu and, like every other
     * key, still reaches the base handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (loadingView.getVisibility() == View.VISIBLE) {
                    log.info("loading data,please wait");
                    return true;
                }
                swapShowFloatingMenuBar();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Splits the display width in fifths: the left two page back, the middle one toggles the menu,
     * the right two page forward. For width 720, width / 5 is 144, so x below 288 goes back, below
     * 432 toggles and anything else goes forward.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float y = 0;
        float x = 0;
        Display display = null;
        int height = 0;
        int width = 0;
        if (loadingView.getVisibility() == View.VISIBLE) {
            log.info("loading data,please wait");
            return true;
        }

        y = e.getY();
        x = e.getX();

        display = getWindowManager().getDefaultDisplay();
        // Both branches read the same height, which is only logged; the tap zones use the width
        // alone.
        if (display.getOrientation() == 0) {
            height = display.getHeight();
            log.debug("screen orientation:" + "landscape;" + "screen height: "
                    + height);
        } else {
            height = display.getHeight();
            log.debug("screen orientation:" + "portrait;" + "screen height: "
                    + height);
        }

        width = display.getWidth();
        // width / 5 is integer division before the multiply, so a width of 724 still gives the
        // bounds 288 and 432.
        if (x < ((width / 5) * 2)) {
            if (llShowMenu.getVisibility() == View.VISIBLE) {
                llShowMenu.setVisibility(View.INVISIBLE);
                llShowMenu.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            }
            loadPrevPage();
        } else if (x < ((width / 5) * 3)) {
            swapShowFloatingMenuBar();
        } else {
            if (llShowMenu.getVisibility() == View.VISIBLE) {
                llShowMenu.setVisibility(View.INVISIBLE);
                llShowMenu.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            }
            loadNextPage();
        }
        return true;
    }

    /**
     * Settings results restyle the views and may re-measure the chapter; chapter-list results
     * start a jump to another chapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SETTING_CODE && data != null) {
            int settingChanged = data.getIntExtra("save_setting_action", 0);
            // Action 2 only restyles. Actions 1 and 3 also change line layout, so bSetting is set
            // and the chapter is measured again, after which splitPage finds the page holding
            // offset.
            switch (settingChanged) {
                case 2:
                    applySetting(settingChanged);
                    break;
                case 1:
                    bSetting = true;
                    applySetting(settingChanged);
                    calculatePage();
                    break;
                case 3:
                    bSetting = true;
                    applySetting(settingChanged);
                    calculatePage();
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_CHAPTER_CODE && data != null) {
            // A missing extra means chapter 1, and picking the current chapter does nothing. The
            // direction picks the turn effect; nCurChapter itself changes only when calculatePage
            // consumes bJumpChapter.
            int jumpChapter = data.getIntExtra("chapter_id", 1);

            if (!(String.valueOf(jumpChapter)).equalsIgnoreCase(nCurChapter + "")) {
                nJumpChapter = jumpChapter;
                bJumpChapter = true;
                if (nJumpChapter > nCurChapter) {
                    gestureType = 1;
                } else {
                    gestureType = 2;
                }
                loadNewChapter(nJumpChapter + "");
            }
        }
    }

    /**
     * Used when the special effect setting is 0. The first call shows only ebookArea and fills
     * txtContent; later, frontArea 0 fills txtContent and other values txtContent2. A null text is
     * only logged.
     */
    private void updateBookContent(String subText) {
        if (frontArea == -1) {
            log.debug("frontArea is -1");
            ebookArea4.setVisibility(View.INVISIBLE);
            ebookArea3.setVisibility(View.INVISIBLE);
            ebookArea2.setVisibility(View.INVISIBLE);
            ebookArea.setVisibility(View.VISIBLE);
            if (subText != null) {
                txtContent.setText(subText);
            } else {
                log.debug("updateBookContent: subtext is null!");
            }
            frontArea = 0;
        } else if (frontArea == 0) {
            log.debug("frontArea is 0");
            if (subText != null) {
                txtContent.setText(subText);
            } else {
                log.debug("updateBookContent: subtext is null!");
            }
        } else {
            log.debug("frontArea is large than 1");
            if (subText != null) {
                txtContent2.setText(subText);
            } else {
                log.debug("updateBookContent:subtext is null!");
            }
        }
    }

    public final void splitPage() {
        // Reads the measuring view's current height and layout, so the chapter text set by
        // calculatePage must already be laid out there.
        ScreenLine = txContentTest.getHeight() / txContentTest.getLineHeight();
        ScreenTotalCnt = txContentTest.getLineCount();

        // Any exception, such as ScreenLine 0 reaching the modulo, is printed and no page is
        // loaded.
        try {
            if (ScreenTotalCnt > ScreenLine / 2) {
                ScreenTotalCnt = ScreenTotalCnt - ScreenLine / 2;
                if (ScreenTotalCnt % ScreenLine == 0) {
                    nTotalPage = (ScreenTotalCnt / ScreenLine) + 1;
                } else {
                    nTotalPage = (ScreenTotalCnt / ScreenLine) + 2;
                }
            } else {
                nTotalPage = 1;
            }

            // Stepping back from a chapter's first page lands on the previous chapter's last page.
            if (bJumpPrev) {
                nCurPage = nTotalPage - 1;
                bJumpPrev = false;
            }

            // After a layout change the page is found again from the character offset of the old
            // page start, and the turn direction follows the move; 10000 means no turn effect.
            if (bSetting) {
                int curPage = calculatePageByOffset();
                bSetting = false;
                if (curPage > nCurPage) {
                    gestureType = 1;
                } else if (curPage < nCurPage) {
                    gestureType = 2;
                } else {
                    gestureType = 10000;
                }
                nCurPage = curPage;
            }

            // The clamps keep a restored or stale index inside 0 .. nTotalPage - 1; the lower one
            // also covers nTotalPage 0.
            if (nCurPage >= nTotalPage) {
                nCurPage = nTotalPage - 1;
            }

            if (nCurPage < 0) {
                nCurPage = 0;
            }

            loadCurPage();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private int calculatePageByOffset() {
        int ret = 0;
        try {
            Layout tLayout = txContentTest.getLayout();
            if (offset != 0) {
                for (int i = 1; i < nTotalPage; ++i) {
                    int lineStart = tLayout.getLineStart((i - 1) * ScreenLine
                            + ScreenLine / 2);
                    int lineEnd = tLayout.getLineEnd(i * ScreenLine
                            + ScreenLine / 2 - 1);
                    if (offset >= lineStart && offset < lineEnd) {
                        ret = i;
                        break;
                    }
                }
            } else {
                ret = 0;
            }
            return ret;
        } catch (Exception e) {
            log.verbose("exception---" + e);
        } finally {
            return ret;
        }
    }

    /**
     * Locks on the activity. A pending gesture is handed to ebookArea as the turn effect; with
     * none, text is rewritten only when a re-split set bForceRefresh, into whichever of the first
     * two areas is shown.
     */
    private void animationShow() {
        synchronized (this) {
            if (gestureType != 10000) {
                ebookArea.dispatchGestureEvent(gestureType);
            } else {
                if (bForceRefresh) {
                    bForceRefresh = false;

                    log.verbose("is force refresh current book content,"
                            + " because the setting is changed or configuration changed");

                    if (ebookArea.isShown()) {
                        txtContent.setText(curSubText);
                    } else if (ebookArea2.isShown()) {
                        txtContent2.setText(curSubText);
                    }
                }
            }
        }
    }

    /**
     * bSplitingPage is set by configChangeSplitPage and consumed by loadCurPage, which then sets
     * bForceRefresh for animationShow; curSubText is the last page text cut out.
     */
    private Boolean bForceRefresh = false;
    private Boolean bSplitingPage = false;
    private String curSubText = "";

    public final void loadCurPage() {
        int start = 0;
        int end = -1;
        int total = 0;
        String subText = "";
        Layout tLayout = txContentTest.getLayout();
        total = txContentTest.getLineCount() - 1;
        // the first and last pages hold half a screen; pages in between overlap by half a screen
        if (nTotalPage == 1) {
            subText = chapterContent;
            start = 0;
        } else if (nCurPage == 0) {
            start = tLayout.getLineStart(0);
            // Math.min with the last line index keeps a short chapter from looking past its final
            // line.
            end = tLayout.getLineEnd(Math.min(ScreenLine / 2 - 1, total));
            subText = chapterContent.substring(start, end);
        } else if (nCurPage < nTotalPage - 1) {
            start = tLayout.getLineStart(Math.max(0, ((nCurPage - 1)
                    * ScreenLine + ScreenLine / 2)));
            end = tLayout.getLineEnd(Math.min(total, nCurPage * ScreenLine
                    + ScreenLine / 2 - 1));
            subText = chapterContent.substring(start, end);
        } else if (nCurPage == nTotalPage - 1) {
            start = tLayout.getLineStart(Math.max(0, ((nCurPage - 1)
                    * ScreenLine + ScreenLine / 2)));
            end = chapterContent.length();
            subText = chapterContent.substring(start, end);
        }
        // offset is the character index where the shown page begins. After a re-split,
        // calculatePageByOffset uses it to land on the page that holds the same text.
        this.offset = start;

        // The ad strip shows only on a chapter's first page.
        if (nCurPage != 0) {
            clearAdmob();
            llAdmob.setVisibility(View.INVISIBLE);
        } else {
            showAd();
            llAdmob.setVisibility(View.VISIBLE);
        }

        // First page after configChangeSplitPage: makes animationShow rewrite the text and sends
        // messages 18 and 22.
        if (bSplitingPage) {
            bSplitingPage = false;
            bForceRefresh = true;
            mHander.sendEmptyMessage(18);
            mHander.sendEmptyMessage(22);
        }

        // setContent always runs; the special effect setting then picks the animated path (2), a
        // direct update (0), or nothing more for other values.
        setContent(subText);

        BookSetting appConfig = new BookSetting(this);
        curSubText = subText;
        if (2 == appConfig.getSpecialEffect()) {
            animationShow();
        } else if (appConfig.getSpecialEffect() == 0) {
            updateBookContent(subText);
        }
    }

    /**
     * Decoded, trimmed text of the current chapter; the measuring view holds the same string, so
     * offsets from its layout index into this one.
     */
    String chapterContent = "";

    // imported books are read in chunks of this many bytes, one chunk per chapter
    private int readBytenumber = 1024 * 8;

    /**
     * Loads a chapter into chapterContent and measures it. The encoding is detected once from the
     * file and cached in bookItem.fileEncode; a stored value shorter than two characters counts as
     * unset. Detection or read failures are logged and return early, keeping the previous chapter
     * text.
     */
    public final void loadChapterContent(String chapterId) {
        String encode = null;
        InputStream is = null;
        if (bImportBook) {
            String filename = bookItem.updatedInfo;
            if (bookItem.fileEncode == null
                    || bookItem.fileEncode.length() < 2) {
                encode = EncodingDetector.detectEncoding(filename);
                bookItem.fileEncode = encode;
            } else {
                encode = bookItem.fileEncode;
            }
            if (encode == null) {
                log.error("detect file encode failed!");
                return;
            }

            File fin = new File(filename);
            // Chapter n of an imported file is the bytes from (n - 1) * 8192, and the chapter
            // count is (length + 8192) / 8192. For a 20000-byte file that is 3 chapters, and
            // chapter 3 seeks to 16384 and reads a 3616-byte buffer.
            final int chaptId = Integer.valueOf(chapterId);
            byte[] bsTemp = null;
            RandomAccessFile rFile = null;
            try {
                rFile = new RandomAccessFile(fin, "r");
                try {
                    long length = rFile.length();
                    bookItem.chapterNum = (int) ((length + readBytenumber) / (readBytenumber));
                    if ((readBytenumber * chaptId) > length) {
                        bsTemp = new byte[(int) (length - (chaptId - 1) * readBytenumber)];
                    } else {
                        bsTemp = new byte[readBytenumber];
                    }
                    rFile.seek((chaptId - 1) * readBytenumber);
                    rFile.read(bsTemp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } finally {
                if (rFile != null) {
                    try {
                        rFile.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (bsTemp == null) {
                log.error("read file data failed");
                return;
            } else {
                is = new ByteArrayInputStream(bsTemp);
            }
        } else {
            // A downloaded chapter lives in its own file, built from the book id and chapter id.
            String filename = BookUrlPaths.mkChapterFilePath(bookId, chapterId);

            if (bookItem.fileEncode == null
                    || bookItem.fileEncode.length() < 2) {
                encode = EncodingDetector.detectEncoding(filename);
                bookItem.fileEncode = encode;
            } else {
                encode = bookItem.fileEncode;
            }
            if (encode == null) {
                log.error("detect file encode failed!");
                return;
            }
            
            is = BookDbHelper.readFile(filename);
        }
        if (is == null) {
            log.error("read file failed!");
            return;
        }

        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is,
                    encode));
            // Lines are rejoined with \n, so each line break becomes a single \n, and the trim
            // below drops leading and trailing whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.chapterContent = sb.toString();
        this.chapterContent = this.chapterContent.trim();
        calculatePage();
    }

    /**
     * Puts the chapter into the measuring view and applies a pending chapter-list jump at page 0,
     * then queues message 3; the split is not done here. Message 18 goes out first while the
     * tutorial is pending.
     */
    private void calculatePage() {
        txContentTest.setText(chapterContent);
        if (bJumpChapter) {
            nCurChapter = nJumpChapter;
            bJumpChapter = false;
            nCurPage = 0;
            nJumpChapter = -1;
        }
        if (showTutorial) {
            mHander.sendEmptyMessage(18);
        }
        mHander.sendEmptyMessage(3);
    }

    /**
     * Fills a content view by frontArea: the first call shows only ebookArea and fills txtContent,
     * after which 0 fills txtContent2 and other values txtContent. Removing messages 14 and 16
     * before sending leaves at most one of each queued, so fast page turns do not pile them up.
     */
    private void setContent(String subText) {
        if (frontArea == -1) {
            ebookArea3.setVisibility(View.INVISIBLE);
            ebookArea2.setVisibility(View.INVISIBLE);
            ebookArea.setVisibility(View.VISIBLE);
            if (subText != null) {
                txtContent.setText(subText);
            }
            frontArea = 0;
        } else if (frontArea == 0) {
            if (subText != null) {
                txtContent2.setText(subText);
            }
        } else {
            if (subText != null) {
                txtContent.setText(subText);
            }
        }

        mHander.removeMessages(14);
        mHander.sendEmptyMessage(14);

        mHander.removeMessages(16);
        mHander.sendEmptyMessage(16);

    }

    /**
     * Steps back one page, or at a chapter's first page loads the previous chapter and opens its
     * last page; at the first page of chapter 1 message 19 is sent instead.
     */
    private void loadPrevPage() {
        if (nCurPage > 0) {
            nCurPage--;
            gestureType = 2;
            loadCurPage();
        } else {
            if (nCurChapter > 1) {
                bJumpPrev = true;

                // nCurPage is reset after loadNewChapter returns. bJumpPrev later makes splitPage
                // replace it with the previous chapter's last page.
                nCurChapter--;
                gestureType = 2;
                loadNewChapter(nCurChapter + "");
                nCurPage = 0;
            } else {
                log.verbose("the first page");
                mHander.sendEmptyMessage(19);
            }
        }
    }

    /**
     * Steps forward one page, or past the last page loads the next chapter at page 0; at the last
     * page of the last chapter message 20 is sent.
     */
    private void loadNextPage() {
        if (nCurPage < nTotalPage - 1) {
            nCurPage++;
            gestureType = 1;
            loadCurPage();
        } else {
            if (nCurChapter < bookItem.chapterNum) {
                nCurChapter++;
                gestureType = 1;
                loadNewChapter(nCurChapter + "");
                nCurPage = 0;
            } else {
                log.verbose("the end page");
                mHander.sendEmptyMessage(20);
            }
        }
    }

    /**
     * Toolbar step to the next chapter; at the last one it shows a toast rather than a handler
     * message.
     */
    public final void loadNextChapter() {
        if (nCurChapter < bookItem.chapterNum) {
            nCurChapter++;
            gestureType = 1;
            loadNewChapter(nCurChapter + "");
            nCurPage = 0;
        } else {
            Toast.makeText(this, R.string.read_chapter_end,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the previous chapter at page 0 rather than its last page, since bJumpPrev is not set;
     * at chapter 1 a toast is shown.
     */
    public final void loadPrevChapter() {
        if (nCurChapter > 1) {
            nCurChapter--;
            gestureType = 2;
            loadNewChapter(nCurChapter + "");
            nCurPage = 0;
        } else {
            Toast.makeText(this, R.string.read_chapter_begin,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True for a book with status 6: chapters are byte slices of the file in updatedInfo and are
     * never downloaded.
     */
    public boolean bImportBook = false;

    /**
     * Loads a chapter from disk when its file exists; a missing downloaded chapter is fetched on a
     * background thread, and a missing imported file only shows a toast. For an imported book
     * every chapter shares the one path in updatedInfo.
     */
    private void loadNewChapter(String chapterId) {
        String chapterFilepath = "";
        if (bImportBook) {
            if (bookItem.updatedInfo == null
                    || bookItem.updatedInfo.length() < 3) {
                log.error("import book file path is null");
                finish();
            }
            chapterFilepath = bookItem.updatedInfo;
        } else {
            chapterFilepath = BookUrlPaths.mkChapterFilePath(bookId, String.valueOf(chapterId));
        }
        // Paths of two characters or fewer are skipped without loading or downloading.
        if (chapterFilepath != null && chapterFilepath.length() > 2) {
            if (BookDbHelper.fileIsExist(chapterFilepath)) {
                loadChapterContent(chapterId);
            } else {
                if (bImportBook) {
                    Toast.makeText(mContext, R.string.import_file_not_exist, Toast.LENGTH_LONG).show();
                } else {
                    downloadBookChapter(chapterId);
                }
            }
        }

        // Counted per call, whatever the outcome above.
        readedChapterCnt++;
    }

    /**
     * Id of the pending property-file download, matched against taskid in onServiceCallback.
     */
    public int downloadPropertyTaskId = -1;

    /**
     * Downloads the ad configuration only when FormatUtils.isExpired(480, ...) holds for the time
     * stored under get_admob_xml_time in serial_prefs; any exception is logged and ignored.
     */
    private void getAdmobXml() {
        SharedPreferences sp = getSharedPreferences("serial_prefs", Context.MODE_PRIVATE);
        String admobTime = sp.getString("get_admob_xml_time", null);
        try {
            if (FormatUtils.isExpired(480, admobTime)) {
                m_SH.downloadAdmobXml();
            }
        } catch (Exception e) {
            log.error("ex: " + e);
        }
    }

    /**
     * With no chapter rows for this book, loads the property file if it exists on disk or
     * downloads it; with rows, sets loadDirState to 2. The cursor is closed on both paths.
     */
    private void getChapterDir() {
        Cursor cursor = this.getContentResolver().query(
                BookDbHelper.buildBookChapterUri(bookId, null), null, null,
                null, "chaper_id ASC");

        if (cursor == null || cursor.getCount() <= 0) {

            propertyFilepath = BookUrlPaths.mkPropertyFilePath(bookId);

            if (propertyFilepath != null
                    && propertyFilepath.length() > 2) {
                if (BookDbHelper.fileIsExist(propertyFilepath)) {
                    loadPropertyFile();
                } else {
                    downloadPropertyFile(bookId);
                }
            }
        } else {
            // Chapter rows already present let setToolbarChapterInfo read chapter names.
            loadDirState = 2;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * DownloadPropertyTask runs on its own thread; its result comes back through
     * onServiceCallback.
     */
    private void downloadPropertyFile(String bookId) {
        new Thread(new DownloadPropertyTask(this, bookId)).start();
    }

    /**
     * ChapterDownloadTask runs on its own thread; its result comes back through onServiceCallback.
     */
    private void downloadBookChapter(String chapterId) {
        new Thread(new ChapterDownloadTask(this, chapterId)).start();
    }

    /**
     * Runs once the base activity's service is connected: loads the saved chapter first, then the
     * chapter directory for downloaded books, then the ad config check.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        loadNewChapter(nCurChapter + "");

        if (!bImportBook) {
            getChapterDir();
        }
        getAdmobXml();
    }

    /**
     * Routes results by taskid. A chapter download sends 18, then 5 on a nonzero errcode or 4 on
     * success; a property download sends 7 and resets loadDirState, or 6. The default taskid -1111
     * keeps a result without one from matching an id still at -1.
     */
    @Override
    public void onServiceCallback(Bundle result) {
        super.onServiceCallback(result);
        super.onServiceCallback(result);

        if (result == null) {
            return;
        }

        String action = result.getString("__action");
        int errcode = result.getInt("errcode", 0);

        int taskId = result.getInt("taskid", -1111);


        if (taskId == downloadChapterTaskId) {
            mHander.sendEmptyMessage(18);
            if (errcode != 0) {
                mHander.sendEmptyMessage(5);
            } else {
                mHander.sendEmptyMessage(4);
            }
        } else if (taskId == downloadPropertyTaskId) {
            if (errcode != 0) {
                mHander.sendEmptyMessage(7);
                loadDirState = 0;
            } else {
                mHander.sendEmptyMessage(6);
            }
        }

        // A successful ad config download sends message 27 only when AppConfig's admobFlag is 1.
        if (action.equalsIgnoreCase("action_download_admob_xml")) {
            if (errcode == 0) {
                if (AppConfig.getInstance(mContext).admobFlag.equalsIgnoreCase("1")) {
                    mHander.sendEmptyMessage(27);
                }
            }
        }
    }

    public LinearLayout tutorialLayout;
    private boolean showTutorial = false;

    /**
     * With the tutorial pending, shows the overlay and fades it out over 5000 ms with
     * TutorialAnimationListener attached; otherwise shows txtSection. Either way the item is
     * marked so onCreate skips the tutorial once onPause has saved it.
     */
    public final void showTutorial() {
        if (showTutorial) {
            showTutorial = false;
            tutorialLayout.setVisibility(View.VISIBLE);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(5000);
            fadeOut.setAnimationListener(new TutorialAnimationListener(this));
            tutorialLayout.startAnimation(fadeOut);
            showTutorial = false;
        } else {
            txtSection.setVisibility(View.VISIBLE);
        }
        bookItem.showTutorial = 1;
    }

    /**
     * The detector sees every touch first; what it does not consume goes to the base handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Not consuming the down event does not stop the detector from tracking the gesture for
     * onSingleTapUp and onFling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A recognized direction is stored in gestureType before disableDispatchEvent and the
     * slide-to-turn setting are checked, so a blocked fling still leaves that value set.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        // Horizontal tests come first, so a diagonal fling with enough horizontal speed counts as
        // horizontal. A leftward (1) or upward (3) fling pages forward through loadNextPage;
        // rightward (2) or downward (4) pages back. At 200 pixels per second or less nothing
        // turns, and the fling is still consumed.
        if (e1.getX() - e2.getX() > 0 && velocityX < -200) {
            gestureType = 1;
        } else if (e1.getX() - e2.getX() < 0 && velocityX > 200) {
            gestureType = 2;
        } else if (e1.getY() - e2.getY() > 0 && velocityY < -200) {
            gestureType = 3;
        } else if (e1.getY() - e2.getY() < 0 && velocityY > 200) {
            gestureType = 4;
        } else {
            gestureType = 10000;
            return true;
        }

        // Swallows one fling after disableDispatchEvent was set.
        if (disableDispatchEvent) {
            disableDispatchEvent = false;
            return true;
        }

        BookSetting appConfig = new BookSetting(this);
        // With slide-to-turn off, flings are consumed and only taps turn pages.
        if (!appConfig.isSlidePageTurn()) {
            return true;
        }
        switch (gestureType) {
            case 3:
            case 1:
                {
                    if (llShowMenu.getVisibility() == View.VISIBLE) {
                        llShowMenu.setVisibility(View.INVISIBLE);
                        llShowMenu.startAnimation(AnimationUtils.loadAnimation(this,
                                android.R.anim.fade_out));
                    }
                    loadNextPage();
                };break;
            case 4:
            case 2:
                {
                    if (llShowMenu.getVisibility() == View.VISIBLE) {
                        llShowMenu.setVisibility(View.INVISIBLE);
                        llShowMenu.startAnimation(AnimationUtils.loadAnimation(this,
                                android.R.anim.fade_out));
                    }
                    loadPrevPage();
                };break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Scrolls are not consumed; pages turn only on a completed fling or tap.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Only the base handling runs; no re-split is started here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
