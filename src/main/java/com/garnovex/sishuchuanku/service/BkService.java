/*
 * Bound background service that builds the app's network core in onCreate (data connection, HTTP
 * client, task queue, downloads, traffic counting) and routes request bundles to it. Each request
 * names a target in "__obj" and may name "__action". dispatchAction sends transfer actions
 * straight to DownloadManager and hands everything else to the ActionHandler registered for the
 * target, which answers through a ServiceResultSender. Results reach clients through
 * notifyCallback, either to one callback registered under a request code or as a broadcast to
 * remoteCallbacks. getInfo and setInfo read and write named values, onStart dispatches the extras
 * of start intents, and onDestroy shuts the parts down.
 */
package com.garnovex.sishuchuanku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.text.format.DateUtils;
import android.util.Log;

import com.garnovex.sishuchuanku.AccountObserver;
import com.garnovex.sishuchuanku.ActionHandler;
import com.garnovex.sishuchuanku.AppConfig;
import com.garnovex.sishuchuanku.ServiceEnv;
import com.garnovex.sishuchuanku.BkServiceBinder;
import com.garnovex.sishuchuanku.BkServiceHandler;
import com.garnovex.sishuchuanku.BkServiceProxy;
import com.garnovex.sishuchuanku.Bootstrap;
import com.garnovex.sishuchuanku.CachedDownloadAction;
import com.garnovex.sishuchuanku.ConfStore;
import com.garnovex.sishuchuanku.ConfigKeys;
import com.garnovex.sishuchuanku.TaskIdCounter;
import com.garnovex.sishuchuanku.DataConnectionMgr;
import com.garnovex.sishuchuanku.DownloadManager;
import com.garnovex.sishuchuanku.FlowStatManager;
import com.garnovex.sishuchuanku.HttpClientManager;
import com.garnovex.sishuchuanku.IBkServiceCallback;
import com.garnovex.sishuchuanku.NotificationHelper;
import com.garnovex.sishuchuanku.TaskQueue;
import com.garnovex.sishuchuanku.ProviderUris;
import com.garnovex.sishuchuanku.RequestIdCounter;
import com.garnovex.sishuchuanku.ServiceReceiver;
import com.garnovex.sishuchuanku.ServiceResultSender;
import com.garnovex.sishuchuanku.SettingKeys;
import com.garnovex.sishuchuanku.IdCounter;
import com.garnovex.sishuchuanku.StopIfIdleTask;
import com.garnovex.sishuchuanku.StringUtil;
import com.garnovex.sishuchuanku.UserAction;
import com.garnovex.sishuchuanku.UserIdObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ClientConnectionManager;

/**
 * 后台服务，其他组件绑定后即可调用它的服务
 */
public class BkService extends Service {
	// 唤醒锁
	private static PowerManager.WakeLock wakeLock = null;
	// wifi 的lock锁
	private static WifiManager.WifiLock wifiLock = null;

	// 请求ID的基数
	private static int DOWNLOAD_CODE_BASE = 100000 + 1;
	/**
	 * Download request codes run from 100001 to 200000 and task codes from 1 to 100000, so the two
	 * ranges do not overlap.
	 */
	private static int DOWNLOAD_CODE_MAX = 200000;
	private static int TASK_CODE_BASE = 1;
	private static int TASK_CODE_MAX = 100000;

	// 回调函数的ID，只是一个单纯的ID
	public int nextCallbackId = 1;
	// 按ID注册的回调
	public Map callbacksById = new HashMap();
	// 远程回调列表
	public RemoteCallbackList remoteCallbacks = new RemoteCallbackList();

	// 设置信息的存储
	private ServiceEnv env = null;
	// 数据连接的管理类，监控数据是否是连接状态
	private DataConnectionMgr dataConnectionMgr = null;

	// 任务队列管理类
	public TaskQueue taskQueue = null;

	// HTTP客户端管理
	public HttpClientManager httpClientManager = null;
	// 下载管理类
	public DownloadManager downloadManager = null;

	// 流量统计管理类
	private FlowStatManager flowTracker = null;

	// 主任务
	private Bootstrap bootstrap = null;
	// 按__obj分发的操作处理器
	private Map actionHandlers = new HashMap(10);
	// 通知消息提示的工具类
	private NotificationHelper notificationHelper = null;

	/**
	 * Cleared when getInfo hands out the saved state; while false, setInfo no longer adds a saved
	 * cur_flow value to flowTracker.
	 */
	private boolean restoreFlowEnabled = true;
	/**
	 * checkUpdates clears each of these flags the first time it runs its check, so each check runs
	 * once per service instance.
	 */
	private boolean needFunctionEntryCheck = true;
	private boolean needVersionCheck = true;
	/**
	 * Both counters receive this service; onCreate gives the download counter to DownloadManager
	 * and the task counter to TaskQueue.
	 */
	private IdCounter downloadIdCounter = new RequestIdCounter(this);
	private IdCounter taskIdCounter = new TaskIdCounter(this);
	/**
	 * onCreate stores the proxy in env, so components built from env can reach it.
	 */
	private BkServiceProxy serviceProxy = new BkServiceProxy(this);
	/**
	 * userIdObserver and accountObserver are constructed with this handler; postMessage also sends
	 * its messages here.
	 */
	private Handler eventHandler = new BkServiceHandler(this);
	private ContentObserver userIdObserver = new UserIdObserver(this,
			eventHandler);
	private ContentObserver accountObserver = new AccountObserver(this,
			eventHandler);
	// 存储卡挂载/卸载的接收器
	private BroadcastReceiver mediaReceiver = new ServiceReceiver(this);

	// 构造函数
	public BkService() {
		new ArrayList();
	}

	/*
	 * 先按__action处理下载/上传请求，其余请求按__obj交给对应的处理器
	 */

	private int dispatchAction(final Bundle request, Runnable stopTask,
		final int requestCode)

	{
		// A null request, or one without "__obj", returns -1 without calling any handler or
		// sending a result.
		if (request == null)

		{

			Log.e("BkService",
				"invalid param. param: " + request);

			return -1;

		}

		String strObj = request.getString("__obj");

		if (strObj == null || strObj.length() <= 0)

		{

			Log.e("BkService", "No obj in message args ");

			return -1;

		}

		// //////////////////////////////////////////////////////////////////

		// dispatch request...

		int nResult = REQUEST_STATUS_UNKNOWN;

		if (request == null)

		{

			Log.e("BkService",
				("invalid param. param: " + request));

			return -1;

		}

		strObj = request.getString("__obj");

		if (strObj == null || strObj.length() <= 0)

		{

			Log.e("BkService", "No obj in message args ");

			return -1;

		}

		// Transfer actions are tried first; any other action, including none, leaves nResult at
		// REQUEST_STATUS_UNKNOWN, so the "__obj" handler runs.
		String strAction = request.getString("__action");

		if ("mt_download".equals(strAction))

		{

			// Missing booleans default to false; url, uri and flowtag are passed as read, and may
			// be null.
			nResult = downloadManager.download(

			request.getString("url"), request.getString("uri"),

			request.getBoolean("resume_last_download", false),

			request.getBoolean("do_progress_call", false),

			requestCode, request.getString("flowtag"),
				request.getBoolean("always_recheck", false));

		} else if ("mt_batch_download".equals(strAction))

		{

			// Missing range values default to id_start 0, id_end -1 and id_width 1.
			nResult = downloadManager.executeSync(

			request.getString("url"), request.getString("uri"),

			request.getInt("id_start", 0),
				request.getInt("id_end", -1),
				request.getInt("id_width", 1),

				request.getBoolean("resume_last_download", false),

				request.getBoolean("do_progress_call", false),

				request.getBoolean("do_progress_call_2", false),

				requestCode, request.getString("flowtag"),
				request.getBoolean("always_recheck", false));

		} else if ("mt_upload".equals(strAction))

		{

			nResult = downloadManager.upload(

			request.getString("url"),

			request.getString("content_type"),

			request.getString("uri"), request.getByteArray("data"),

			request.getBoolean("do_progress_call", false),

			requestCode, request.getString("flowtag"));

		} else

		{

			nResult = REQUEST_STATUS_UNKNOWN;

		}

		// //////////////////////////////////////////////////////////////////

		if (nResult <= REQUEST_STATUS_UNKNOWN)

		{

			// The fallback runs whenever nResult is -3 or lower, so a transfer call that returns
			// -4 also reaches the "__obj" handler, while -1 or -2 are returned as they are.
			ActionHandler handlerAction = (ActionHandler) actionHandlers

			.get(strObj);

			if (handlerAction == null)

			{

				Log.e("BkService",
					("No action obj map for: " + strObj));

				nResult = -1;

			} else

			{

				// The sender gets the request, its code and stopTask; the same sender is used
				// below to send a null result when the handler fails.
				ServiceResultSender sender = new ServiceResultSender(this,
					request, requestCode, stopTask);

				try

				{

					nResult = handlerAction.handleAction(request, sender);

				} catch (Exception e)

				{

					Log.e("BkService", "Exception,", e);

					nResult = -1;

				}

				// A handler that throws or returns a negative value gets a null result sent for
				// it, so the requester still receives a reply.
				if (nResult < 0)

				{

					sender.sendResult(null);

				}

			}

		}

		return nResult;
	}

	/**
	 * Public static entry into the private dispatchAction for code outside this class.
	 */
	public static int dispatchFromService(BkService service, Bundle request,
		Runnable stopTask, int requestCode)

	{

		return service.dispatchAction(request, stopTask, requestCode);

	}

	/**
	 * -3 means "not handled yet"; any result at or below it makes dispatchAction try the "__obj"
	 * handler.
	 */
	public static final int REQUEST_STATUS_UNKNOWN = -3;

	public static int getDownloadCodeBase()

	{

		return DOWNLOAD_CODE_BASE;

	}

	public static int getDownloadCodeMax()

	{

		return DOWNLOAD_CODE_MAX;

	}

	public static int getTaskCodeBase()

	{

		return TASK_CODE_BASE;

	}

	public static int getTaskCodeMax()

	{

		return TASK_CODE_MAX;

	}

	private static synchronized void releaseLocks()

	{

	}

	/**
	 * A null, empty or unknown name returns an empty Bundle, so callers must check that the key is
	 * present.
	 */
	public final Bundle getInfo(String name)

	{

		Bundle response = new Bundle();

		if (name == null || name.length() <= 0)

		{

			Log.e("BkService",
				(new StringBuilder()).append("getInfo. Invalid param: ")
					.append(name).toString());

		} else

		{

			AppConfig appConfig = AppConfig.getInstance(this);

			if (ConfigKeys.NETWORK_CONNECTED.equals(name))

			{

				// NETWORK_CONNECTED reports dataConnectionMgr's state, while MODE_ONLINE reports
				// the env flag that setInfo sets.
				response.putBoolean(name, dataConnectionMgr.connected);

			} else

			{

				if (ConfigKeys.MODE_ONLINE.equals(name))

				{

					response.putBoolean(name, env.dataConnected);

				} else

				{

					if (ConfigKeys.SERVER_HOST.equals(name))

					{

						response.putString(name, appConfig.serverHost);

					} else

					{

						if (ConfigKeys.NETWORK_CURRENT_FLOW.equals(name))

						{

							response.putLong(ConfigKeys.NETWORK_CURRENT_FLOW,
								flowTracker.totalBytes);

						} else

						{

							if (ConfigKeys.SYS_SAVED_STATE.equals(name))

							{

								// Once the saved state has been handed out, setInfo stops adding
								// saved cur_flow values to flowTracker for the rest of this
								// instance.
								restoreFlowEnabled = false;

								Map keyValuePairs = new HashMap();

								if (flowTracker != null)

								{

									keyValuePairs.put("cur_flow", Long
										.toString(flowTracker.totalBytes));

								}

								// Example: with a total of 1500 bytes the map holds cur_flow =
								// "1500", which setInfo later reads back through
								// parseKeyValuePairs.
								response.putString(ConfigKeys.SYS_SAVED_STATE,
									StringUtil.toCookieString(null,
										keyValuePairs));

							}

						}

					}

				}

			}

		}

		return response;

	}

	public final void checkUpdates()

	{

		Context context = getApplicationContext();

		// The body runs only while needFunctionEntryCheck is true, and it clears the flag, so the
		// check runs once, at the first data connection.
		if (needFunctionEntryCheck)

		{

			needFunctionEntryCheck = false;

			ContentResolver cr = context.getContentResolver();

			cr.notifyChange(ProviderUris.FIRST_CONNECT_URI, null);

			long nNow = System.currentTimeMillis();

			String strTime = ConfStore.getConfValue(context
				.getContentResolver(), "functionentry", "_LastFetchTime");

			// An empty or missing stored time counts as 0, so the function entry check is sent.
			long lastT = (strTime == null || strTime.length() <= 0) ? 0
				: Long.parseLong(strTime);

			// 距上次获取超过一小时
			if (lastT + DateUtils.HOUR_IN_MILLIS < nNow)

			{

				// Example: last fetch at 10:00 and now 11:30 gives 10:00 + 1 h < 11:30, so the
				// request is sent; at 10:45 it is not.
				Bundle bundle = new Bundle(2);

				bundle.putString("__obj", "sys");

				bundle.putString("__action", "checkfunctionentry");

				// Dispatched with code -1 and no stopTask; the version check below uses code 0.
				dispatchAction(bundle, null, -1);

			}

			// The version check sits inside the same one-time block, so it also runs only on the
			// first call.
			if (needVersionCheck)

			{

				needVersionCheck = false;

				Bundle bundle = new Bundle(2);

				bundle.putString("__obj", "sys");

				bundle.putString("__action", "checkversion");

				dispatchAction(bundle, null, 0);

			}

		}

	}

	public final void notifyStatus(int statusCode, int errCode, String errMsg)

	{

		Bundle bundle = new Bundle(5);

		bundle.putString("__obj", "sys");

		bundle.putString("__action", "ntf");

		bundle.putInt("ntfcode", statusCode);

		bundle.putInt("errcode", errCode);

		bundle.putString("errmsg", errMsg);

		// Code 0 passes postMessage's requestCode >= 0 test, so the status bundle is always
		// queued.
		postMessage(bundle, 0);

		if (errMsg != null && errMsg.length() > 0)

		{

			notificationHelper.showNotification(errMsg, 0, 5000);

		}

	}

	public final void postMessage(Bundle data, int requestCode)

	{

		// Negative codes are dropped without a message; 0 and above go to eventHandler as message
		// 1, with the code in arg1 and the bundle as data.
		if (requestCode >= 0)

		{

			Message message = eventHandler.obtainMessage(1);

			message.arg1 = requestCode;

			message.setData(data);

			eventHandler.sendMessage(message);

		}

	}

	public final boolean setInfo(String name, String value)

	{

		// Returns false only for a null or empty name; unknown names and skipped restores still
		// return true.
		boolean result = true;

		if (name == null || name.length() <= 0)

		{

			Log.e("BkService", (new StringBuilder())
				.append("Invalid param. name=").append(name)
				.append(", value=").append(value).toString());

			result = false;

		} else

		{

			AppConfig appConfig = AppConfig.getInstance(this);

			if (SettingKeys.PROXY_PINGPONG_CONTENT.equals(name))

			{

				// PROXY_PINGPONG_CONTENT writes into appConfig.channel and saves the config at
				// once.
				appConfig.channel = value;

				appConfig.save(getContentResolver());

			} else

			{

				if (SettingKeys.MODE_ONLINE.equals(name))

				{

					// Values that StringUtil cannot read as a boolean count as false.
					env.setDataConnected(StringUtil
						.toBooleanOrDefault(value, false));

				} else

				{

					if (SettingKeys.SYS_SAVED_STATE.equals(name)
							&& restoreFlowEnabled)

					{

						Map map = StringUtil.parseKeyValuePairs(value);

						if (map != null && flowTracker != null)

						{

							// A missing or unreadable cur_flow gives -1 and is skipped, so only
							// values of 0 or above are added.
							long currentFlow = StringUtil.toLongOrDefault(
								(String) map.get("cur_flow"), -1L);

							if (currentFlow >= 0L)

							{

								Log
									.d("BkService",
										(new StringBuilder())
											.append(
												"restore current flow: ")
											.append(currentFlow)
											.toString());

								flowTracker.addBytes(currentFlow);

							}

						}

					}

				}

			}

		}

		return result;

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public final void notifyCallback(Bundle result, int requestCode)

	{
		// Positive codes go to the single callback registered under that code; 0 and negative
		// codes are broadcast to every entry in remoteCallbacks.
		if (requestCode > 0)

		{

			IBkServiceCallback callback = null;

			try

			{

				synchronized (callbacksById)

				{

					callback = (IBkServiceCallback) callbacksById

					.get(new Integer(requestCode));

				}

				if (callback != null)

				{

					// Called outside the lock, so other threads can use callbacksById during the
					// remote call.
					callback.onResult(result);

				}

			} catch (DeadObjectException doe)

			{

				// A callback whose process has died is removed from the map, so later results for
				// that code do not try it again.
				Log.e("BkService", (new StringBuilder())
					.append("Callback DEADED!!!! remove it. id: ")

					.append(requestCode).append(", cb: ")

					.append(callback)

					.toString());

				synchronized (callbacksById)

				{

					callbacksById.remove(new Integer(requestCode));

				}

			} catch (Exception e)

			{

				Log.e("BkService", "Exception callback", e);

			}

		} else

		{

			// beginBroadcast must be paired with finishBroadcast; each client's error is caught
			// inside the loop, so the other clients are still reached and the broadcast is
			// finished.
			int count = remoteCallbacks.beginBroadcast();

			for (int index = 0; index < count; index++)

			{

				try

				{

					IBkServiceCallback callback = (IBkServiceCallback) remoteCallbacks

					.getBroadcastItem(index);

					callback.onResult(result);

				} catch (Throwable t)

				{

					Log.e("BkService", "Exception ", t);

				}

			}

			remoteCallbacks.finishBroadcast();

		}

	}

	public final boolean hasCallbacks()

	{

		// Counts only per-code callbacks; clients in remoteCallbacks are not considered.
		boolean flag = false;

		synchronized (callbacksById)

		{

			flag = !callbacksById.isEmpty();

		}

		return flag;

	}

	@Override
	public IBinder onBind(Intent intent)

	{

		// Each bind gets a new binder that wraps this service.
		return new BkServiceBinder(this);

	}

	@Override
	public void onCreate()

	{
		final long nStartTime = System.currentTimeMillis();
		Context appContext = getApplicationContext();

		// The config is reloaded before anything reads it, because the managers below are built
		// right after.
		AppConfig.reload(appContext);
		AppConfig appConfg = AppConfig.getInstance(appContext);

		// setting listeners

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);

		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

		filter.addDataScheme(ContentResolver.SCHEME_FILE);

		registerReceiver(mediaReceiver, filter);

		// setup core components

		env = new ServiceEnv(appContext);

		// Order matters: env is created first, and each manager is built from it and
		// then stored back into it. Later managers can reach earlier ones only through
		// env.
		dataConnectionMgr = new DataConnectionMgr(this, env);

		env.dataConnectionMgr = dataConnectionMgr;

		notificationHelper = new NotificationHelper(appContext);

		env.serviceProxy = serviceProxy;

		httpClientManager = new HttpClientManager(env);

		env.httpClientManager = httpClientManager;

		taskQueue = new TaskQueue(taskIdCounter);

		env.taskQueue = taskQueue;

		downloadManager = new DownloadManager(downloadIdCounter,
			env);

		env.downloadManager = downloadManager;

		flowTracker = new FlowStatManager(env);

		env.flowStatManager = flowTracker;

		bootstrap = new Bootstrap(env);

		ContentResolver resolver = appContext.getContentResolver();

		resolver.registerContentObserver(
			ConfStore.ACCOUNT_USERID_URI, false, userIdObserver);

		resolver.registerContentObserver(
			ConfStore.ACCOUNT_PASSPORT_URI, false, accountObserver);

		// Called once by hand so the current account state is picked up at start, not only on the
		// next change.
		accountObserver.onChange(true);

		// Only "network", "user" and "sys" have handlers; any other "__obj" without a transfer
		// action ends with -1. "sys" carries checkUpdates' own requests.
		actionHandlers.put("network", new CachedDownloadAction(env));

		actionHandlers.put("user", new UserAction(env));

		// "sys" gets its own UserAction instance, so checkUpdates' requests are handled by the
		// same class as "user" requests.
		actionHandlers.put("sys", new UserAction(env));

		super.onCreate();

	}

	@Override
	public void onDestroy()

	{
		// Receivers and observers are removed first, so no new events arrive while the managers
		// shut down.
		unregisterReceiver(mediaReceiver);

		ContentResolver resolver = getContentResolver();

		resolver.unregisterContentObserver(userIdObserver);

		resolver.unregisterContentObserver(accountObserver);

		taskQueue.cancelAll();

		downloadManager.shutdown();

		bootstrap.ready = true;

		// 关闭HTTP连接
		if (httpClientManager.httpClient != null) {
			try {
				ClientConnectionManager connectionManager = httpClientManager.httpClient
					.getConnectionManager();
				if (connectionManager != null) {
					connectionManager.shutdown();
				}
			} catch (Exception e) {
			}
			// Cleared so that nothing reuses the client whose connections were shut down.
			httpClientManager.httpClient = null;
		}
		dataConnectionMgr.closeDataConnection();
		// After kill, these lists unregister their callbacks and refuse new registrations.
		dataConnectionMgr.callbacks.kill();
		remoteCallbacks.kill();

		notificationHelper.cancelAll();

		releaseLocks();

		super.onDestroy();

	}

	@Override
	public void onStart(Intent intent, int startId)

	{

		super.onStart(intent, startId);
		// The extras of a start intent are dispatched like a bound request, with code -1 and a
		// StopIfIdleTask; an intent without extras does nothing.
		if (intent != null) {
			Bundle request = intent.getExtras();
			if (request != null) {
				this.dispatchAction(request, new StopIfIdleTask(this), -1);
			}
		}
	}

}
