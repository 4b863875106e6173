/*
 * Sends HTTP requests through one lazily built Apache DefaultHttpClient, with a Cookie header that
 * this class maintains instead of the client's own cookie handling. executeRequest builds headers
 * from device metrics and AppConfig and adds the passport query parameter. It hands the request
 * details to an AbstractHttpHandler, applies the proxy under proxyLock, then makes up to three
 * attempts, stopping when the handler accepts a response. updateCookies parses Set-Cookie strings
 * into two maps and rebuilds cookieHeader, which the next request sends. clearCookies and
 * setPassport reset that state.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.util.Log;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpClientManager {
	/**
	 * Holds cookies whose Set-Cookie text has no expires attribute; persistentCookies holds those
	 * that do, plus the seeded passport cookie.
	 */
	private Map sessionCookies;
	private Map persistentCookies;
	public HttpHost proxy;
	public DefaultHttpClient httpClient = null;
	private Context context = null;
	public String passport = "";
	private String cookieHeader = "";
	/**
	 * This zero-length array serves only as the monitor guarding reads of proxy.
	 */
	public byte[] proxyLock = new byte[0];
	ServiceEnv owner = null;

	public HttpClientManager(ServiceEnv app) {
		sessionCookies = new HashMap();
		persistentCookies = new HashMap();

		this.context = app.context;
		owner = app;
		clearCookies();
	}

	/**
	 * Joins the pairs with a non-empty name and value as "a=1; b=2". The order follows HashMap
	 * iteration, and an empty or null map gives "".
	 */
	final private static String joinCookies(Map cookies) {
		String cookieStr = "";
		if (cookies != null && cookies.size() > 0) {
			cookieStr = "";
			Set keySet = cookies.keySet();
			for (Iterator iter = keySet.iterator(); iter.hasNext();) {
				String name = (String) iter.next();
				String value = (String) cookies.get(name);

				if (value != null && name != null && value.length() > 0 && name.length() > 0) {
					if (cookieStr.length() > 0) {
						cookieStr = cookieStr + "; ";
					}
					cookieStr = cookieStr + name + "=" + value;
				}
			}
		}
		return cookieStr;
	}

	/**
	 * Empties both maps and the Cookie header, reseeds the fixed borqsPassport persistent cookie and
	 * clears the client's store. updateCookies rebuilds the header from the next Set-Cookie.
	 */
	final public void clearCookies() {
		persistentCookies.clear();
		sessionCookies.clear();
		cookieHeader = "";

		persistentCookies.put("borqsPassport", "abc");

		if (httpClient != null) {
			CookieStore cookieStore = httpClient.getCookieStore();
			if (cookieStore != null) {
				cookieStore.clear();
			}
		}
	}

	/**
	 * Changing the passport drops every cookie, so none from the previous session go out with the
	 * new one.
	 */
	final public void setPassport(String passportKey) {
		passport = passportKey;
		clearCookies();
	}

	final public void request(String method, String url, Map headerMap, byte[] content, AbstractHttpHandler handler,
			String tag) {
		executeRequest(method, url, headerMap, content, handler, true, tag);
	}
	
	final public void executeRequest(String method, String url, Map headerMap, byte[] content, AbstractHttpHandler handler,
			boolean needPassport, String tag) {
		owner.dataConnectionMgr.openDataConnection();
		owner.touch();
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			// A manager timeout of 0 waits without limit for a connection; socket and connect
			// timeouts are 50 s and the buffer is 51200 bytes.
			ConnManagerParams.setTimeout(httpParams, 0L);
			HttpConnectionParams.setSoTimeout(httpParams, 50000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 51200);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			SingleClientConnManager cm = new SingleClientConnManager(httpParams, schemeRegistry);

			httpClient = new DefaultHttpClient(cm, httpParams);

			// Without these interceptors the client neither sends its stored cookies nor stores
			// Set-Cookie, so cookieHeader is the only Cookie source.
			httpClient.removeRequestInterceptorByClass(RequestAddCookies.class);
			httpClient.removeResponseInterceptorByClass(ResponseProcessCookies.class);
			// The handler declines every redirect, so 3xx responses reach handleResponse as they
			// are.
			httpClient.setRedirectHandler(new NoRedirectHandler(this));
		}

		AppConfig appCfg = AppConfig.getInstance(context);
		Map newHeaderMap = new HashMap();
		newHeaderMap.put("Cookie", cookieHeader);
		newHeaderMap.put("Accept-Encoding", "gzip");
		newHeaderMap.put("Accept", "*/*");
		newHeaderMap.put("X-Device-Res", owner.getScreenWidth() + "x" + owner.getScreenHeight());
		newHeaderMap.put("X-Device-DensityFactor", Float.toString(owner.getDensity()));
		newHeaderMap.put("X-Bqs-Market", appCfg.market);
		newHeaderMap.put("X-Borqs-Client", appCfg.userAgent);

		if (headerMap != null) {
			newHeaderMap.putAll(headerMap);
		}

		// Relative URLs are resolved against the configured server host before the passport
		// parameter is set.
		String url2 = StringUtil.toFullUrl(url, AppConfig.getInstance(context).serverHost);

		// The parameter carries the current passport, or the fixed default when the passport is
		// empty. needPassport false leaves the URL as it is.
		if (needPassport) {
			if (this.passport != null && this.passport.length() > 0) {
				url2 = StringUtil.setUrlParam(url2, "borqsPassport", this.passport);
			} else {
				url2 = StringUtil.setUrlParam(url2, "borqsPassport", "abc");
			}
		}

		HttpUriRequest httpRequest;
		if ("get".equalsIgnoreCase(method)) {
			httpRequest = new HttpGet(url2);
		} else {
			httpRequest = new HttpPost(url2);
			if (content != null && content.length > 0) {
				// A byte array entity can be sent again by the retries below.
				((HttpPost) httpRequest).setEntity(new ByteArrayEntity(content));
			}
		}

		// Empty values are skipped, so an empty cookieHeader sends no Cookie header, and a caller
		// can drop a default by passing "".
		Set keyset = newHeaderMap.keySet();
		for (Iterator iter = keyset.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (name != null && name.length() > 0) {
				String value = (String) newHeaderMap.get(name);
				if (value != null && value.length() > 0) {
					httpRequest.setHeader(name, value);
				}
			}
		}

		// The match is made on the lowercased full URL against the configured host, and the result
		// goes to the handler with the other request details.
		String lowerUrl = url2.toLowerCase();
		boolean sameDomain = lowerUrl.startsWith("http://" + AppConfig.getInstance(context).serverHost)
				|| lowerUrl.startsWith("https://" + AppConfig.getInstance(context).serverHost)
				|| lowerUrl.startsWith("/");

		handler.setHttpClientManager(this);
		handler.setTag(tag);
		handler.setRequestParams(method, url2, headerMap, content, needPassport, sameDomain);

		try {
			HttpParams httpParams = httpClient.getParams();
			if (httpParams != null) {
				// The proxy is read and applied under proxyLock and is written even when null.
				synchronized (proxyLock) {
					if (this.proxy != null) {
						Log.d("NetworkMgr", "Has proxy" + this.proxy.toString());
					}
					ConnRouteParams.setDefaultProxy(httpParams, proxy);
				}
			}
		} catch (Exception e) {
			// Error code -3 marks network failure; no attempt is made after a failure here.
			handler.setError(-3, context.getString(R.string.c_error_network) + " " + e.getMessage() + " "
					+ e.getClass().getName());
			Log.e("NetworkMgr", "Exception", e);
			DownloadProgressListener.logException( e, "request. url:" + url2 + ", method: " + method + ", headers: "
					+ headerMap + ", body: " + content + ", mProxy: " + this.proxy + ", hr: " + httpRequest );
			return;
		}

		Exception error = null;
		// Up to three attempts, with a 500 ms pause after each one that does not end the method.
		// For example, two SocketExceptions followed by a success give two reconnects, two pauses
		// and an accepted third response.
		for (int i = 0; i < 3; ++i) {
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only a true result from the handler ends the request as handled.
				if (handler.handleResponse(httpResponse)) {
					return;
				}
			} catch (SocketException se) {
				Log.e("NetworkMgr", "SocketException ", se);
				// On the last attempt the exception is kept and no reconnect is tried.
				if (i + 1 >= 3) {
					error = se;
					break;
				}
				try {
					owner.dataConnectionMgr.reconnect();
				} catch (Exception e) {
					// A failed reconnect ends the retries at once and is reported as the error.
					error = e;
					break;
				}
			} catch (Exception e) {
				DownloadProgressListener.logException(e, "request. url:" + url2 + ", method: " + method + ", headers: "
						+ headerMap + ", body: " + content + ", mProxy: " + this.proxy + ", hr: " + httpRequest);
				if (i + 1 >= 3) {
					error = e;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				// ignored
			}
		}

		// error is set only when the last attempt threw or a reconnect failed; three responses
		// rejected by the handler end with nothing reported here.
		if (error != null) {
			handler.setError(-3, context.getString(R.string.c_error_network) + " " + error.getMessage() + " "
					+ error.getClass().getName());
			Log.e("NetworkMgr", "Exception", error);
			DownloadProgressListener.logException(error, "request. url:" + url2 + ", method: " + method + ", headers: "
					+ headerMap + ", body: " + content + ", mProxy: " + this.proxy + ", hr: " + httpRequest);
		}
	}

	/**
	 * Each string is cut at its first ';' and split at its first '='. "sid=42; Path=/" stores
	 * sid=42 as a session cookie, while a string containing "expires" anywhere, in any case, goes
	 * to the persistent map. The passport cookie is ignored so the seeded value is kept.
	 */
	final public void updateCookies(ArrayList cookieList) {
		if (cookieList != null && cookieList.size() > 0) {
			Iterator iter = cookieList.iterator();
			boolean updated = false;
			while (iter.hasNext()) {
				String str = (String) iter.next();

				if (str != null && str.length() > 0) {
					int index = str.indexOf(";");
					String toSplit = str;
					if (index >= 0) {
						toSplit = str.substring(0, index);
					}

					int keyIndex = toSplit.indexOf("=");
					String key = "";
					String value = "";
					// A string with no '=' or a leading '=' leaves key empty, and the length check
					// below then drops it.
					if (keyIndex > 0) {
						key = toSplit.substring(0, keyIndex).trim();
						value = toSplit.substring(keyIndex + 1).trim();
					}

					if ("borqsPassport".equals(key)) {
						continue;
					}

					String lowerCookie = str.toLowerCase();

					// Empty values are ignored, so a Set-Cookie that blanks a cookie leaves the
					// stored value in place.
					if (key.length() > 0 && value.length() > 0) {
						if (lowerCookie.indexOf("expires") >= 0) {
							String oldValue = (String) persistentCookies.get(key);
							if (oldValue == null || !oldValue.equals(value)) {
								updated = true;
								persistentCookies.put(key, value);
							}
						} else {
							String oldValue = (String) sessionCookies.get(key);
							if (oldValue == null || !oldValue.equals(value)) {
								updated = true;
								sessionCookies.put(key, value);
							}
						}
					}
				}
			}
			// The header is rebuilt only when some value changed, with persistent cookies first
			// and then session cookies.
			if (updated) {
				String header = "";
				String part = joinCookies(persistentCookies);
				if (part != null) {
					header = header + part;
				}

				part = joinCookies(sessionCookies);
				if (part != null && part.length() > 0) {
					if (header.length() > 0) {
						header = header + "; ";
					}
					header = header + part;
				}

				this.cookieHeader = header;
			}
		}
	}
}
