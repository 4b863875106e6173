/*
 * Service that runs book, chapter, logo, APK and property work on new threads and keeps the
 * notification objects those tasks share. When created it stores itself as the static instance,
 * registers receivers for media eject/mount and a power-down action, starts BkService and then
 * binds to it. The BkService binder arrives through setBkService and is what cancelTask uses.
 * Static getters and setters expose the private fields to task and callback classes, which are
 * built with this service as their first argument.
 */
package com.garnovex.sishuchuanku.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garnovex.sishuchuanku.ApkDownloadTask;
import com.garnovex.sishuchuanku.BookDbHelper;
import com.garnovex.sishuchuanku.BookDownloadTask;
import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.BookItemManager;
import com.garnovex.sishuchuanku.BookUnzipTask;
import com.garnovex.sishuchuanku.BookZipDeleteTask;
import com.garnovex.sishuchuanku.ChapterDownloadCallback;
import com.garnovex.sishuchuanku.ServiceChapterDownloadTask;
import com.garnovex.sishuchuanku.DownloadBinder;
import com.garnovex.sishuchuanku.DownloadProgressHelper;
import com.garnovex.sishuchuanku.DownloadReceiver;
import com.garnovex.sishuchuanku.BkServiceConnection;
import com.garnovex.sishuchuanku.DownloadTaskCallback;
import com.garnovex.sishuchuanku.IBkService;
import com.garnovex.sishuchuanku.IBkServiceCallback;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.LogoDownloadCallback;
import com.garnovex.sishuchuanku.LogoDownloadTask;
import com.garnovex.sishuchuanku.MediaEjectReceiver;
import com.garnovex.sishuchuanku.NewVersionDownloadCallback;
import com.garnovex.sishuchuanku.PropertyLoadTask;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.ToastHandler;
import com.garnovex.sishuchuanku.BookUrlPaths;
import com.garnovex.sishuchuanku.XmlParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载服务
 *
 */
public class DownloadService extends Service {

	private static final Logger log = LoggerFactory.getLogger();

	/**
	 * Set in onCreate and not cleared here, so getInstance returns null only before the first
	 * creation.
	 */
	private static DownloadService instance = null;

	/**
	 * The same binder object is returned to every client that binds.
	 */
	private final android.os.IBinder binder = new DownloadBinder(this);

	/**
	 * Stays null until bkServiceConnection reports the BkService binder through setBkService.
	 */
	private IBkService bkService = null;

	/**
	 * Synchronized map keyed by Integer task id; cancelTask removes an entry after asking
	 * BkService to cancel that task.
	 */
	public Map pendingTasks = Collections.synchronizedMap(new HashMap());

	private DownloadProgressHelper downloadListener = null;

	// 外部存储设备退出接收器
	private BroadcastReceiver mediaReceiver = null;
	// 关机广播接收器
	private BroadcastReceiver powerReceiver = null;

	private XmlParser apkCallback = null;
	private RemoteViews notificationView = null;
	/**
	 * One Notification shared through getNotification; startNotifiedDownload sets its icon on each
	 * call.
	 */
	private Notification notification = new Notification();
	private NotificationManager notificationManager = null;
	private PendingIntent pendingIntent = null;

	public int notificationIdBase = 19999;

	private IBkServiceCallback newVersionCallback = new NewVersionDownloadCallback(
			this);
	private IBkServiceCallback logoCallback = new LogoDownloadCallback(this);

	// 页面的处理类
	public Handler uiHandler = new ToastHandler(this);
	private IBkServiceCallback chapterCallback = new ChapterDownloadCallback(
			this);

	/**
	 * The same connection object is passed to bindService in onCreate and to unbindService in
	 * onDestroy.
	 */
	private ServiceConnection bkServiceConnection = new BkServiceConnection(
			this);

	/**
	 * 下载图书的回调
	 */
	private IBkServiceCallback bookCallback = new DownloadTaskCallback(this);

	/**
	 * These static setters and the getters below let task and callback classes read and write the
	 * private fields.
	 */
	public static PendingIntent setPendingIntent(DownloadService me,
			PendingIntent pendingIntent2) {
		me.pendingIntent = pendingIntent2;
		return pendingIntent2;
	}

	public static IBkService setBkService(DownloadService me,
			IBkService bkService) {
		me.bkService = bkService;
		return bkService;
	}

	public static DownloadService getInstance() {
		return instance;
	}

	/**
	 * 显示提示
	 * 
	 * @param me
	 */
	public static void showErrorToast(DownloadService me) {
		// showErrorToast and showWarningToast show the same string resource.
		Toast.makeText(me, R.string.logo_exists_10, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示提示
	 * 
	 * @param me
	 */
	public static void showSuccessToast(DownloadService me) {
		Toast.makeText(me, R.string.download_success, Toast.LENGTH_LONG)
				.show();
	}

	public static Logger getLogger() {
		return log;
	}

	/**
	 * 显示提示
	 * 
	 * @param me
	 */
	public static void showWarningToast(DownloadService me) {
		Toast.makeText(me, R.string.logo_exists_10, Toast.LENGTH_LONG).show();
	}

	public static XmlParser getApkCallback(DownloadService me) {
		return me.apkCallback;
	}

	public static RemoteViews getNotificationView(DownloadService me) {
		return me.notificationView;
	}

	public static Notification getNotification(DownloadService me) {
		return me.notification;
	}

	public static PendingIntent getPendingIntentOf(DownloadService me) {
		return me.pendingIntent;
	}

	public static NotificationManager getNotificationManager(DownloadService me) {
		return me.notificationManager;
	}

	public static IBkServiceCallback getNewVersionCallback(DownloadService me) {
		return me.newVersionCallback;
	}

	public static IBkService getBkServiceOf(DownloadService me) {
		return me.bkService;
	}

	public static IBkServiceCallback getLogoCallback(DownloadService me) {
		return me.logoCallback;
	}

	public static IBkServiceCallback getChapterCallback(DownloadService me) {
		return me.chapterCallback;
	}

	public static DownloadProgressHelper getDownloadListenerOf(DownloadService me) {
		return me.downloadListener;
	}

	public static IBkServiceCallback getBookCallback(DownloadService me) {
		return me.bookCallback;
	}

	/**
	 * 设置Listener
	 * 
	 * @param listener
	 */
	public final void setDownloadListener(DownloadProgressHelper listener) {
		downloadListener = listener;
	}

	/**
	 * 开启下载logo线程
	 * 
	 * @param bookId
	 */
	public final void startDownloadAsync(String bookId) {
		new Thread(new LogoDownloadTask(this, bookId)).start();
	}

	/**
	 * 下载APK方法
	 * 
	 * @param apkPath
	 *            APK软件路径
	 * @param apkCallback
	 * @param appName
	 *            显示在通知中的名称
	 */
	public final void startNotifiedDownload(String apkPath,
			XmlParser apkCallback, String appName) {
		this.apkCallback = apkCallback;
		// "notification" is the value of Context.NOTIFICATION_SERVICE.
		notificationManager = (NotificationManager) getSystemService("notification");

		// 初始化进度view
		notificationView = new RemoteViews(this.getPackageName(),
				R.layout.notification_download);
		// A PendingIntent for an Intent with no target, using request code 0 and no flags.
		pendingIntent = PendingIntent.getService(this, 0, new Intent(), 0);
		notification.icon = android.R.drawable.stat_sys_download;
		// Example: with app_name "A" and appName "B", the row reads "A_B".
		notificationView.setTextViewText(R.id.fileName,
				getString(R.string.app_name) + "_" + appName);

		// The thread starts only after the fields that the static getters expose have been set.
		new Thread(new ApkDownloadTask(this, apkPath)).start();

	}

	public final void startDownloadTask(String bookId, String chapterID) {
		new Thread(new ServiceChapterDownloadTask(this, bookId, chapterID)).start();
	}

	/**
	 * 取消下载，并修改对应图书的状态
	 * 
	 * @param dTaskId
	 *            下载任务ID
	 * @param bookId
	 *            对应的图书ID
	 * @return 是否成功
	 */
	public final boolean cancelTask(int dTaskId,
			String bookId) {
		boolean flag = true;
		// If the BkService binder has not arrived yet, bkService is null; the exception is
		// caught and false is returned.
		try {
			// 取消下载任务
			bkService.cancelTask(dTaskId);
			// The map entry is removed only if the remote cancel did not throw.
			pendingTasks.remove(Integer.valueOf(dTaskId));

			if ((bookId != null) && (bookId.length() > 0)) {
				BookItem bookItem = BookItemManager.getInstance(
						this.getApplicationContext()).getBookItem(bookId);
				if (bookItem != null) {
					// The book's status is set to 2 and saved; a book that is not found is
					// skipped.
					bookItem.bookStatus = 2;
					BookItemManager.getInstance(this.getApplicationContext())
							.updateBookItem(bookItem);
				}
			}

		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;

	}

	/**
	 * 返回下载监听器
	 * 
	 * @return
	 */
	public final DownloadProgressHelper getDownloadListener() {
		return downloadListener;
	}

	/**
	 * 判断Logo是否存在，不存在就开启下载任务
	 * 
	 * @param beanId
	 */
	public final void downloadLogoIfMissing(String beanId) {
		// Downloads only when the logo file is absent, on a new thread through startDownloadAsync.
		if (BookDbHelper.fileIsExist(BookUrlPaths.mkLogoFilePath(beanId))) {
			log.verbose("book logo is exist, don't download!");
		} else {
			startDownloadAsync(beanId);
		}
	}

	/**
	 * Each of these methods starts a new thread on every call, with no check for work already
	 * running for the same book.
	 */
	public final void unzipBook(String bookId) {
		new Thread(new BookUnzipTask(this, bookId)).start();
	}
	
	public final void deleteBookZip(String bookId) {
		new Thread(new BookZipDeleteTask( this,bookId)).start();
	}
	
	public final void loadProperty(String bookId) {
		new Thread(new PropertyLoadTask(this,bookId)).start();
	}
	
	public final void downloadBook(String bookId) {
		new Thread(new BookDownloadTask(this,bookId)).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		log.debug("onCreate");
		super.onCreate();
		// Set before the receivers and the binding, so code that runs afterwards can reach this
		// service through getInstance.
		instance = this;

		// The null checks register each receiver at most once per instance.
		if (mediaReceiver == null) {
			// 存储卡移除/挂载的广播
			mediaReceiver = new MediaEjectReceiver(this);

			IntentFilter intent = new IntentFilter();
			intent.addAction(Intent.ACTION_MEDIA_EJECT);
			intent.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intent.addDataScheme(ContentResolver.SCHEME_FILE);

			registerReceiver(mediaReceiver, intent);
		}
		// 关机的广播
		if (powerReceiver == null) {
			powerReceiver = new DownloadReceiver(this);

			IntentFilter intent1 = new IntentFilter();
			intent1.addAction("oms.action.POWERDOWN");
			registerReceiver(powerReceiver, intent1);
		}
		// 开启服务
		Intent intent = new Intent();
		intent.setClass(this, com.garnovex.sishuchuanku.service.BkService.class);
		// startService keeps BkService running on its own; the bind below uses flag 0, so it does
		// not create BkService and depends on this start.
		startService(intent);

		// 绑定服务，获取下载服务的接口IBkService
		Intent intent2 = new Intent();
		intent2.setClass(this, com.garnovex.sishuchuanku.service.BkService.class);
		bindService(intent2, bkServiceConnection, 0);

	}

	@Override
	public void onDestroy() {
		// The binding to BkService made in onCreate is undone, and the two receivers are unregistered.
		super.onDestroy();
		unbindService(bkServiceConnection);
		// Each field is nulled after it is unregistered, so a repeated pass does not unregister
		// the same receiver twice.
		if (mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
		if (powerReceiver != null) {
			unregisterReceiver(powerReceiver);
			powerReceiver = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
