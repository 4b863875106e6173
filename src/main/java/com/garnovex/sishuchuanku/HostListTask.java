/*
 * Fetches an encrypted list of backup server hosts and switches AppConfig to one that has not been
 * tried. doWork fills AppConfig.backHostUrls from the built-in backUrls when it is empty, then
 * requests the first entry. HostListCallback hands the body to parseResponse, which cuts out the
 * text between the begin and end markers, decrypts it and reads host, reach and url tags into
 * AppConfig before calling trySwitchHost. notifyListener moves a failed first URL to the end, so
 * the next run tries a different one.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class HostListTask extends AbstractTask {
	public HostListTask(Context ctx, ServiceResultSender sender) {
		super(ctx, sender);
	}

	static final Logger log = LoggerFactory.getLogger();

	/**
	 * Kept so that parseResponse can put this URL first in the new list and notifyListener can
	 * move it to the back on failure.
	 */
	private String currentUrl = "";    //当前从哪个地址取的host列表

	// 取host列表使用硬编码的地址

	public static boolean trySwitchHost(Context ctx, TaskQueue taskQueue, HttpClientManager networkSessionExt) {
		// Walks backHostList: the current host is marked "1", and the first other host whose
		// status is missing, empty or "0" becomes serverHost and is marked "1". On a switch,
		// stored function entries are deleted, their last-fetch time is set to "0", they are
		// reloaded, the config is saved, a FunctionEntryTask is queued, and the method returns
		// true. The order of keySet decides which untried host wins, and false means no candidate
		// was found.
		AppConfig config = AppConfig.getInstance(ctx);
		String myhost = config.serverHost;
		if (null==myhost) myhost = "";
		if (null!=config.backHostList && config.backHostList.size()>0) {
			for (String host: config.backHostList.keySet()) {
				if (null!=host && host.length()>0) {
					String hostStatus = config.backHostList.get(host);
					if (host.equals(myhost)) {
						// 当前用的就在host列表中, 直接置为正常
						config.backHostList.put(host, "1");
					} else if (null==hostStatus || hostStatus.length()<=0 ||"0".equalsIgnoreCase(hostStatus)) {
						log.warn("Host switch! "+ config.serverHost +"->"+host);
						config.serverHost = host;	// 切换serverHost
						config.backHostList.put(host, "1"); // 这个host使用成功

						// 清空保持的功能列表并再次取功能列表
						ConfStore.deleteConfGroup(ctx.getContentResolver(), "functionentry", null);
						ConfStore.setConfValue(ctx.getContentResolver(), "functionentry", "_LastFetchTime", "0");
						config.loadFunctionEntries(ctx.getContentResolver());

						config.save(ctx.getContentResolver());

						// 启动一个任务, 重新取一次功能列表
						try {
							AbstractTask t = new FunctionEntryTask(ctx, null);
							t.networkSession = networkSessionExt;
							taskQueue.submit(t, 0);
						} catch (Throwable e) {
							// IGNORE
						}

						config.save(ctx.getContentResolver());
						return true;
					}
				} // end if (null!=host)
			}
		}
		return false;
	}
	@Override
	public final void doWork() {
		String str_url = "";
		AppConfig config = AppConfig.getInstance(context);
		// When the stored list is null or empty, every built-in URL is copied in order and saved.
		if (null==config.backHostUrls || config.backHostUrls.size()<=0) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i=0; i<backUrls.length; ++i) {
				list.add(backUrls[i]);
			}
			config.backHostUrls = list;
			config.save(context.getContentResolver());
		}
		if (null!=config.backHostUrls && config.backHostUrls.size()>0) {
			// Each run tries only the first URL; notifyListener rotates it when the run ends in
			// error.
			str_url = config.backHostUrls.get(0);

			currentUrl = str_url;
			HostListCallback callback = new HostListCallback(this);
			callback.setContentCheck(false);

			networkSession.executeRequest("", str_url, null, null, callback, false, getExtra());
		} else {
			log.error("No back urls");
			setError(-1, "No back urls");
		}
	}

	/**
	 * Used only to seed config.backHostUrls when it is null or empty; after that, the stored and
	 * reordered list is used.
	 */
	private String[] backUrls = {
		  "http://blog1.example/item/hostlist.html"
		, ""
		, "http://blog2.example/static/hostlist/"
		, ""
		, "http://blog3.example/hostlist_d.html"
		, "http://blog4.example/post_read.asp?BlogID=1000&PostID=2000"
		, "http://blog5.example/viewdiary.html"
		, "http://www.hostlist.example/phone/enchost.txt"
	};

	/**
	 * Returns true once valid data has been stored, whether or not a host switch happened. It
	 * returns false when the markers are missing or no known tag is found. An exception sets error
	 * -1 and also returns false.
	 */
	protected final boolean parseResponse(byte[] data) {
		boolean result = false;
		try {
			final String BEGIN_TAG = "";
			final String END_TAG = "";

			String str = new String(data, "UTF-8");
			int begin = str.indexOf(BEGIN_TAG);
			int end = -1;
			if (begin>=0) {
				begin += BEGIN_TAG.length();
				end = str.indexOf(END_TAG, begin);
			}
			// The test covers both a missing begin marker, where end stays -1, and a missing end
			// marker.
			if (end<=0) {
				log.error("No encrypt data in str");
			} else {
				String encdata = str.substring(begin, end);
				log.debug(""+encdata);
				String dec = CryptoUtil.decryptHex(encdata, "");
				log.debug("Dec: "+dec);
				ByteArrayInputStream is = new ByteArrayInputStream(dec.getBytes("UTF-8"));
				KXmlParser parser = new KXmlParser();
				parser.setInput(is, null);
				// Two nextTag calls move to the root element and then to its first child, so the
				// loop starts on a child's start tag.
				parser.nextTag();
				parser.nextTag();
				HashMap<String, String> bakHostList = new HashMap<String, String>();
				ArrayList<String> urlList = new ArrayList<String>();
				String reachChkUrl = null;
				boolean valid = false;

				while (XmlPullParser.START_TAG == parser.getEventType()) {
					String name = parser.getName();
					String value = parser.nextText();
					if (null!=name && null!=value) {
						log.debug("name: "+name+", value: "+value);
						if ("host".equals(name)) {
							// Every host starts with status "0", which makes it a switch candidate
							// in trySwitchHost.
							bakHostList.put(value, "0");
							valid = true;
						} else if ("reach".equals(name)) {
							reachChkUrl = value;
							valid = true;
						} else if ("url".equals(name)) {
							// The current URL goes to the front only when the list already holds
							// something; when it comes first it is simply appended. For example,
							// with current URL B, a reply of A, B, C gives B, A, C.
							if (value.equals(currentUrl) && urlList.size()>0) {
								// 如果是现在用的url, 就插到第一位--这样下次用到时, 就可以立即拿到一个结果.
								urlList.add(0, value);
							} else {
								urlList.add(value);
							}
							valid = true;
						} else {
							log.error("Unsupported tag: "+name+"="+value);
						}
					}
					// Moves to the next sibling's start tag; any other event ends the loop.
					parser.nextTag();
				}
				if (valid) {
					log.debug("Got. host: "+bakHostList+", reach: "+reachChkUrl+", urls: "+urlList);
					AppConfig config = AppConfig.getInstance(context);
					config.backHostList = bakHostList;
					config.hostReachCheckUrl = reachChkUrl;
					config.backHostUrls = urlList;

					result = trySwitchHost(context, taskQueue, networkSession);

					// trySwitchHost saves the config itself when it switches, so a save is needed
					// here only when no switch happened.
					if (!result) {
						config.save(context.getContentResolver());
					}
					result = true;
				} else {
					log.error("No encrypt content");
				}
		    }
		} catch (Exception e) {
			log.error(""+e);
			setError(-1, context.getResources().getString(R.string.error_internal));
		}
		return result;
	}

	/**
	 * Only a task that is not cancelled rotates URLs and notifies its listener. On error, the URL
	 * just tried moves from the front to the back only if it is still first; for example, [A, B,
	 * C] with current URL A becomes [B, C, A], and a list that has been replaced meanwhile is left
	 * alone.
	 */
	@Override
	public final void notifyListener() {
		if (!isCancelled()) {
			if (0!=this.getErrorCode()) {
				// 如果出错, 则把不成功的这个url放到队列后面--顺序列表!
				log.error("error. move url back: "+currentUrl);
				AppConfig config = AppConfig.getInstance(context);
				if (null!=currentUrl && currentUrl.length()>0 &&null!=config.backHostUrls && config.backHostUrls.size()>0) {
					String firstUrl = config.backHostUrls.get(0);
					if (null!=firstUrl&&firstUrl.length()>0 && firstUrl.equals(currentUrl)) {
						config.backHostUrls.remove(0);
						config.backHostUrls.add(currentUrl);
						config.save(context.getContentResolver());
					}
				}
			}
			super.notifyListener();
		}
	}
}
