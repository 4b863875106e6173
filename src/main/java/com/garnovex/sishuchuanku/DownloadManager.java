/*
 * Runs HTTP downloads and uploads as DownloadTask jobs on a cached thread pool over one shared
 * pooled HttpClient, and tracks them by id. upload and download pick a per-request listener and
 * call submit, which feeds enqueue. enqueue registers the task and wraps the listener in
 * CryptoUtil so that completion removes the task again; it then either reports at once or hands
 * the task to the executor. Batch sequences live in pendingRequests, and cancel resolves a handle
 * through them before treating it as a plain task id. The maps are guarded by locking the maps
 * themselves, headers and credentials by this object, and the proxy by proxyLock.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class DownloadManager {
	static String TAG = "Downloader";
	ServiceEnv env;
	
	private boolean inProgress = false;
	/**
	 * Empty arrays used only as monitors: lock guards inProgress and proxyLock guards proxy
	 * changes, independent of the lock on this.
	 */
	private byte [] lock = new byte[0];
	private byte [] proxyLock = new byte[0];
	private Context context = null;
	private IdCounter idCounter = null;
	private HttpHost proxy = null;
	/**
	 * Task id to DownloadTask; every access synchronizes on the map itself.
	 */
	Map tasks;
	/**
	 * Sequence task id to IfcRequestSequence for batches started by executeSync, also guarded by
	 * locking the map.
	 */
	Map pendingRequests;
	
	// headers and headerString are kept in sync by setHeader()
	private Map headers = new HashMap<String, String>(10);
	/**
	 * Rebuilt from headers by StringUtil.toCookieString whenever setHeader changes a value, and
	 * reset to empty by clearHeaders.
	 */
	private String headerString = "";

	private String userAgent;
	private String username;
	private String password;
	/**
	 * Never null, because setPassport stores an empty string for null.
	 */
	private String passport = "";
	
	private DefaultHttpClient httpClient = null;
	private HttpParams params = null;
	private ThreadSafeClientConnManager connManager = null;
	
	public DownloadManager(IdCounter idCounter, ServiceEnv env) {
		this.context = env.context;
		this.idCounter = idCounter;
		this.env = env;
		tasks = new HashMap<Integer, DownloadTask>(20);
		pendingRequests = new HashMap<Integer, IfcRequestSequence>(10);
		AppConfig appConfig = AppConfig.getInstance(context);
		executor = Executors.newCachedThreadPool();

		params = new BasicHttpParams();
		Log.d(TAG, "Max totalConnections: " + ConnManagerParams.getMaxTotalConnections(params) + ", 20, http.conn-manager.max-per-route, http.conn-manager.max-total, timeout: " +
			ConnManagerParams.getTimeout(params) + ", http.conn-manager.timeout");
		// Pool limits are 100 connections overall, 20 per route by default and 50 for the
		// configured server host on port 80; the same params object later configures the
		// connection manager and the client.
		ConnManagerParams.setMaxTotalConnections(params, 100);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20); // default max connections per route
		HttpHost host = new HttpHost(appConfig.serverHost, 80);
		connPerRoute.setMaxForRoute(new HttpRoute(host), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setTimeout(params, 0L);

		Log.d(TAG, "Max totalConnections: " + ConnManagerParams.getMaxTotalConnections(params) +
				", " + ConnManagerParams.getMaxConnectionsPerRoute(params).getMaxForRoute(new HttpRoute(host)) +
				", timeout: " + ConnManagerParams.getTimeout(params));

		// Socket read and connect timeouts are both 20000 ms, with a 50 KB socket buffer.
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 50 * 1024);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager lets the executor's worker threads share one client.
		connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		
		httpClient = new DefaultHttpClient(connManager, params);
		
		// no automatic cookie handling
		httpClient.removeRequestInterceptorByClass(RequestAddCookies.class);
		httpClient.removeResponseInterceptorByClass(ResponseProcessCookies.class);
		
		// redirects are never followed automatically
		httpClient.setRedirectHandler(new DownloadNoRedirectHandler(this));
	}
	
	private ExecutorService executor;
	
	/**
	 * Fills in enqueue's remaining arguments with no tag, followRedirects true and retry limit -1.
	 */
	private synchronized int submit(String urlString, String destination, String method,
			byte[] data, Map headers, boolean resume, boolean reportProgress, String flowTag,
			boolean forceFresh, DownloadCallback listener) {
		return enqueue(urlString, destination, method, data, headers, resume, reportProgress, listener, null, true, flowTag, -1, forceFresh);
	}

	private synchronized void clearHeaders() {
		this.headers.clear();
		this.headerString = "";
	}

	public final synchronized int nextTaskId() {
		return idCounter.nextId();
	}
	
	public final int executeSync(String urlPattern, String destinationPattern, int startIndex, int endIndex, int digits,
			boolean resume, boolean reportProgress, boolean reportEachItem, int requestID, String flowTag, boolean forceFresh) {
		// Starts a numbered batch. The sequence is registered under its own task id before the
		// first request so cancel can find it, and requestNext runs under the sequence's lock.
		// Returns that id, or -1 when nothing started or on an exception, which also cancels the
		// sequence.
		DownloadCallback listener = new BatchDownloadListener(this, requestID);
		IfcRequestSequence irs = null;
		try {
			irs = new IfcRequestSequence(this, urlPattern, destinationPattern, startIndex, endIndex, digits,
					resume, reportProgress, reportEachItem, flowTag, forceFresh);
			synchronized (pendingRequests) {
				pendingRequests.put(irs.taskId, irs);
			}
			synchronized (irs) {
				return irs.requestNext(listener) ? irs.taskId : -1;
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
			if (irs != null)
				cancel(irs.taskId);
			return -1;
		}
	}
	
	public final synchronized int enqueue(String urlString,
			String destination, String method, byte[] data, Map headers,
			boolean resume, boolean reportProgress, DownloadCallback listener,
			Object tag, boolean followRedirects, String flowTag, int retryLimit, boolean forceFresh) {
		// The listener is not passed to the constructor; it is set below, wrapped in CryptoUtil.
		DownloadTask task = new DownloadTask(env, this, urlString, destination, method, data, headers, resume, reportProgress, null);
		task.setTaskId(nextTaskId());
		task.setTag(tag);
		// Every task gets follow-redirects true and retry limit -1, whatever the followRedirects
		// and retryLimit arguments are.
		task.setFollowRedirects(true);
		task.setKey(flowTag);
		task.setRetryLimit(-1);
		task.setForceRefresh(forceFresh);
		task.listener = new CryptoUtil(this, listener);

		// The task is registered before prepare and any notification, so CryptoUtil.onChunkDone
		// finds the entry to remove and cancel can reach it even if it completes at once.
		synchronized (tasks) {
			tasks.put(task.getTaskId(), task);
		}

		task.prepare();
		task.checkResumeState();

		// nothing to fetch: report the result right away
		if (! task.isExpired()) {
			task.notifyListener();
			return task.getTaskId();
		}

		// without a data connection, serve a completed task from the cache
		if (! env.dataConnected && task.isCompleted()) {
			task.tryCopyFromCache();
			task.notifyListener();
			return task.getTaskId();
		}

		// Only tasks that need a network fetch reach the executor; after shutdown, execute throws
		// RejectedExecutionException, which upload and download turn into -1.
		env.touch();
		executor.execute(task);

		return task.getTaskId();
	}

	// posts either the given data or the content read from the given file path / uri
	public final int upload(String url, String mime, String path, byte[] data, boolean reportProgress, int requestID, String flowTag) {
		DownloadCallback listener = new AuthResponseBuilder(this, requestID);
		int handle;
		try {
			byte[] body;
			if (data != null && data.length > 0 || path == null || path.length() <= 0) {
				body = data;
			}
			else {
				String lowerPath = path.toLowerCase();
				Uri uri = !lowerPath.startsWith("file://") && !lowerPath.startsWith("content://")
						? Uri.fromFile(new File(path)) : Uri.parse(path);
				body = CacheHelper.readFile(this.context, uri);
			}
			// Content-Type defaults to application/octet-stream when mime is null or empty.
			Map requestHeaders = new TreeMap<String, String>();
			if (mime != null && mime.length() > 0)
				requestHeaders.put("Content-Type", mime);
			else
				requestHeaders.put("Content-Type", "application/octet-stream");
			// Uploads never resume and always force a fresh request.
			handle = submit(url, null, "POST", body, requestHeaders, false, reportProgress, flowTag, true, listener);
		}
		catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
			handle = -1;
		}
		// On failure the listener still gets a completion call with a null task, which
		// AuthResponseBuilder only logs.
		if (handle < 0)
			listener.onChunkDone(null, null, null, -1, null);
		return handle;
	}

	public final int download(String url, String destination, boolean resume, boolean reportProgress, int requestID, String flowTag, boolean forceFresh) {
		DownloadCallback listener = new DownloadProgressListener(this, requestID);
		int handle;
		try {
			handle = submit(url, destination, null, null, null, resume, reportProgress, flowTag, forceFresh, listener);
		}
		catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
			handle = -1;
		}
		// A failed start is reported through the listener's onChunkDone with null arguments and
		// code -1.
		if (handle < 0)
			listener.onChunkDone(null, null, null, -1, null);
		return handle;
	}

	public final void cancel(int requestHandle) {
		// A handle is first looked up as a batch sequence; if found, it is marked finished under
		// its own lock and its current task, if any, is cancelled. Any other handle is taken as a
		// task id, and an id not in tasks is a no-op.
		int taskId = -1;
		IfcRequestSequence ifc;
		synchronized (pendingRequests) {
			ifc = (IfcRequestSequence) pendingRequests.get(requestHandle);
		}
		if (ifc != null) {
			synchronized (ifc) {
				ifc.finished = true;
				if (ifc.currentTaskId >= 0)
					taskId = ifc.currentTaskId;
			}
			synchronized (pendingRequests) {
				pendingRequests.remove(requestHandle);
			}
		}
		else {
			taskId = requestHandle;
		}
		if (taskId < 0)
			return;
		// The entry is removed here directly, so a cancelled task leaves the map even though
		// CryptoUtil then skips its listener.
		synchronized (tasks) {
			DownloadTask task = (DownloadTask) tasks.get(taskId);
			if (task != null) {
				task.cancel();
				tasks.remove(taskId);
			}
		}
	}
	
	public void setUserAgent(String ua) {
		synchronized (this) {
			// Headers are cleared only when a non-null agent is replaced by a different non-null
			// one; setting it the first time, or to null, keeps them.
			if (this.userAgent != null && ua != null && ! this.userAgent.equals(ua))
				clearHeaders();
			this.userAgent = ua;
		}
	}

	protected final void addFlow(String flowTag, long bytes, String url) {
		FlowStatManager mgrFlowStat = env.flowStatManager;

		// Without a flow statistics manager the bytes are not recorded.
		if (mgrFlowStat != null) {
			mgrFlowStat.addFlow(flowTag, bytes, url);
		}
	}
	
	public final synchronized void setHeader(String name, String value) {
		// Null or empty names are ignored, and an unchanged value leaves headerString as it is.
		if (name == null || name.length() <= 0)
			return;
		
		String exVal = (String) this.headers.get(name);
		if (exVal == null || ! exVal.equals(value)) {
			this.headers.put(name, value);
			this.headerString = StringUtil.toCookieString("", headers);
		}
	}

	public final void setProxy(final boolean enabled, final String host, final int port) {
		synchronized (proxyLock) {
			// Disabling passes null as the default proxy, which clears it on the client params.
			// After shutdown httpClient is null, so the resulting exception is caught and logged.
			if (! enabled) {
				this.proxy = null;
			}
			else {
				this.proxy = new HttpHost(host, port, "http");
			}

			try {
				HttpParams hp = httpClient.getParams();
				if (hp != null) {
					if (proxy != null)
						Log.i(TAG, "Has proxy" + proxy.toString());
					else
						Log.i(TAG, "No proxy." +proxy);
					ConnRouteParams.setDefaultProxy(hp, proxy);
				}
			}
			catch (Exception ex) {
				Log.e(TAG, "exception set proxy", ex);
			}
		}
	}

	public final synchronized void shutdown() {
		// Each stage has its own try, so a failure in one still lets the rest run: pooled
		// connections close, the client is dropped, worker threads are interrupted by shutdownNow,
		// sequences are marked finished, and every task is cancelled and removed.
		if (connManager != null) {
			try {
				connManager.shutdown();
			}
			catch (Exception ex) {
				Log.e(TAG, "Exception ", ex);
			}
		}
		
		httpClient = null;
		connManager = null;
		params = null;
		
		try {
			this.executor.shutdownNow();
		}
		catch (Throwable x) {
			Log.e(TAG, "Exception ", x);
		}

		try {
			synchronized (pendingRequests) {
				for (Iterator i = pendingRequests.values().iterator(); i.hasNext(); ) {
					IfcRequestSequence ifc = (IfcRequestSequence) i.next();
					ifc.finished = true;
				}
			}
		}
		catch (Throwable x) {
			Log.e(TAG, "Exception ", x);
		}
		
		try {
			synchronized (tasks) {
				for (Iterator i = tasks.values().iterator(); i.hasNext(); ) {
					DownloadTask task = (DownloadTask) i.next();
					try {
						task.cancel();
					}
					catch (Throwable t) {
						Log.e(TAG, "Exception cancel: " + task);
					}
				}
				tasks.clear();
			}
		}
		catch (Throwable x) {
			Log.e(TAG, "exception ", x);
		}
		
		Log.d(TAG, "Downloader killed");
	}
	
	public final synchronized void setCredentials(String username, String userSecretKey) {
		this.username = username;
		this.password = userSecretKey;
	}

	public final synchronized void setPassport(String passport) {
		this.passport = passport == null ? "" : passport;
	}

	public final synchronized String getPassport() {
		return passport;
	}

	public final synchronized String getHeaderString() {
		return headerString == null ? null : new String(headerString);
	}
	
	public final synchronized String getUserAgent() {
		return userAgent == null ? null : new String(userAgent);
	}
	
	public final synchronized String getUsername() {
		return username == null ? null : new String(username);
	}
	
	public final synchronized String getPassword() {
		return password == null ? null : new String(password);
	}
	
	/**
	 * Not synchronized, and null after shutdown.
	 */
	public final HttpClient getHttpClient() {
		return httpClient;
	}
	
	protected final void reconnectDataConnection() {
		// Only one caller runs reconnect at a time; a caller arriving while one is in progress
		// returns at once instead of waiting. The reconnect itself runs outside the lock, so other
		// threads are not blocked on it.
		synchronized (lock) {
			if (inProgress)
				return;
			inProgress = true;
		}

		env.dataConnectionMgr.reconnect();

		synchronized (lock) {
			inProgress = false;
		}
	}
}
