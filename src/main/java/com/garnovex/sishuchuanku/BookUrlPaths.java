package com.garnovex.sishuchuanku;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.JsPromptResult;

public class BookUrlPaths implements InputCallback {

	/**
	 * Leaves result null, so callback is only usable on instances built with the two-argument
	 * constructor; the static helpers need no instance at all.
	 */
	public BookUrlPaths() {
		result = null;
		chromeClient = null;
	}
	
	/**
	 * Used by WebViewChromeClient.onJsPrompt to tie one prompt's result to the input dialog it
	 * opens.
	 */
	BookUrlPaths(WebViewChromeClient chromeClient, JsPromptResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	public static String getHost(Context context) {
		final String url = "http://" + AppConfig.getInstance(context).serverHost;
		return url;
	}

	/**
	 * Same configured host without any scheme, for callers that build their own prefix.
	 */
	public static String getHostBody(Context context) {
		return AppConfig.getInstance(context).serverHost;
	}

	/**
	 * 得到下载路径的根目录
	 * 
	 * @return /mnt/sdcard/.sishuchuanku/files/
	 */
	public static String getSaveFilePath() {
		// Falls back to the app data directory when no card is mounted; the trailing slash lets
		// the helpers below append file names directly.
		String filePath = DownloadProgressListener.isSdcardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sishuchuanku/files/" : Environment.getDataDirectory().getAbsolutePath()
				+ "/data/com.garnovex.sishuchuanku/files/";

		return filePath;
	}

	/**
	 * 取得LOGO文件的路径
	 * 
	 * @return /mnt/sdcard/.sishuchuanku/logo/
	 */
	public static String getLogoFilePath() {
		// Same mount test as getSaveFilePath, with logo/ in place of files/, so covers sit beside
		// the files tree rather than inside it.
		String filePath = DownloadProgressListener.isSdcardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sishuchuanku/logo/" : Environment.getDataDirectory().getAbsolutePath()
				+ "/data/com.garnovex.sishuchuanku/logo/";

		return filePath;
	}
	
	/**
	 * 得到apk assets里存放初始化数据文件的根路径
	 */
	public static String getAssetFilePath() {
		// Relative to the APK assets root, so it has no leading slash, unlike the storage paths.
		return "sishuchuanku/files";
	}
	
	public static String getAssetDefaultBookFilePath() {
		// Shares its file name with getUserBookListFilePath, whose path puts that name under the
		// save root instead of the assets.
		return "sishuchuanku/files/userBookList.txt";
	}

	/**
	 * 用户书架列表文件路径
	 */
	public static String getUserBookListFilePath() {
		String filePath = getSaveFilePath() + "userBookList.txt";
		return filePath;
	}

	/**
	 * 版本信息文档路径<br>
	 * Save in Sdcard: /mnt/sdcard/.sishuchuanku/files/version.xml<br>
	 * Save in Ram: /data/data/com.garnovex.sishuchuanku/files/version.xml<br>
	 * 
	 * @return /mnt/sdcard/.sishuchuanku/files/version.xml
	 */
	public static String mkVersionFilePath() {
		String filePath = getSaveFilePath() + "version.xml";
		return filePath;
	}
	
	/**
	 * 序列文档路径<br>
	 * Save in Sdcard: /mnt/sdcard/.sishuchuanku/files/serial.xml<br>
	 * Save in Ram: /data/data/com.garnovex.sishuchuanku/files/serial.xml<br>
	 * 
	 * @return /mnt/sdcard/.sishuchuanku/files/serial.xml
	 */
	public static String mkSerialFilePath() {
		String filePath = getSaveFilePath() + "serial.xml";
		return filePath;
	}

	/**
	 * Zip包文档路径<br>
	 * Save in Sdcard: /mnt/sdcard/.sishuchuanku/files/13.zip<br>
	 * Save in Ram: /data/data/com.garnovex.sishuchuanku/files/13.zip <br>
	 * 
	 * @return /mnt/sdcard/.sishuchuanku/files/13.zip
	 */
	public static String mkZipBookFilePath(String bookId) {
		// A null id is logged at verbose level and yields null rather than a path containing the
		// text null, so callers must check the result.
		if (bookId == null) {
			Log.v("BookConst", "[mkZipBookFilePath] Invalid param, bookId: " + bookId);
			return null;
		}

		String filePath = getSaveFilePath() + bookId + ".zip";

		return filePath;
	}

	/**
	 * 书籍章节文档路径<br>
	 * Save in Sdcard: /mnt/sdcard/.sishuchuanku/files/bookId/chapterId.txt<br>
	 * Save in Ram: /data/data/com.garnovex.sishuchuanku/files/bookId/chapterId.txt<br>
	 * 
	 * @return /mnt/sdcard/.sishuchuanku/files/13/2.txt
	 */
	public static String mkChapterFilePath(String bookId, String chapterId) {
		// Either null part makes the whole result null.
		if (bookId == null || chapterId == null) {
			Log.v("BookConst", "[mkChapterFilePath] Invalid param, bookId: " + bookId + ", chapterId: " + chapterId);
			return null;
		}

		// Chapters go in a per-book directory named by bookId, the same directory mkBookFilePath
		// returns and mkPropertyFilePath writes property.xml into; e.g. book 13, chapter 2 gives
		// the save root plus 13/2.txt.
		String filePath = getSaveFilePath() + bookId + "/" + chapterId + ".txt";

		return filePath;
	}

	/**
	 * 封面路径<br>
	 * Save in Sdcard: /mnt/sdcard/.sishuchuanku/logo/13.png<br>
	 * Save in Ram: /data/data/com.garnovex.sishuchuanku/logo/13.png<br>
	 * 
	 * @return /mnt/sdcard/.sishuchuanku/logo/13.png
	 */
	public static String mkLogoFilePath(String id) {
		if (id == null) {
			Log.v("BookConst", "[mkLogoFilePath] Invalid param, bookId: " + id);
			return null;
		}

		// Covers use getLogoFilePath, so they live under logo/ rather than under the book's own
		// directory.
		String filePath = getLogoFilePath() + id + ".png";
		return filePath;
	}

	/**
	 * 书籍信息路径<br>
	 * Save in Sdcard: /mnt/sdcard/.sishuchuanku/files/13/property.xml<br>
	 * Save in Ram: /data/data/com.garnovex.sishuchuanku/files/13/property.xml<br>
	 * 
	 * @return /mnt/sdcard/.sishuchuanku/files/13/property.xml
	 */
	public static String mkPropertyFilePath(String id) {
		if (id == null) {
			Log.v("BookConst", "[mkPropertyFilePath] Invalid param, bookId: " + id);
			return null;
		}

		String filePath = getSaveFilePath() + id + "/property.xml";
		return filePath;
	}

	/**
	 * 书籍下载存放路径<br>
	 * Save in Sdcard: /mnt/sdcard/.sishuchuanku/files/13<br>
	 * Save in Ram: /data/data/com.garnovex.sishuchuanku/files/13<br>
	 * 
	 * @param id
	 *            bookId
	 * @return /data/.../files/13
	 */

	public static String mkBookFilePath(String id) {
		if (id == null) {
			Log.v("BookConst", "[mkBookFilePath] Invalid param, bookId: " + id);
			return null;
		}

		// Returns the directory without a trailing slash, so anyone appending a file name must add
		// the separator, as mkChapterFilePath does.
		String filePath = getSaveFilePath() + id;
		return filePath;
	}

	/**
	 * 存放新版本apk路径<br>
	 * Save in Sdcard: /mnt/sdcard/.sishuchuanku/files/newVersion.apk<br>
	 * Save in Ram: /data/data/com.garnovex.sishuchuanku/files/newVersion.apk<br>
	 */
	public static String mkNewVersionApkPath() {
		String filePath = getSaveFilePath() + "/newVersion.apk";
		return filePath;
	}

	/**
	 * 保存版本信息url<br>
	 * Save in Sdcard:
	 * file:///mnt/sdcard/.sishuchuanku/files/version.xml<br>
	 * Save in Ram:
	 * file:///data/data/com.garnovex.sishuchuanku/files/version.xml<br>
	 */
	public static String mkSaveVersionUri() {
		String filePath = getSaveFilePath() + "version.xml";
		String url = "file://" + filePath;
		return url;
	}
	
	/**
	 * 保存序列列表url<br>
	 * Save in Sdcard:
	 * file:///mnt/sdcard/.sishuchuanku/files/serial.xml<br>
	 * Save in Ram:
	 * file:///data/data/com.garnovex.sishuchuanku/files/serial.xml<br>
	 */
	public static String mkSaveSerialUri() {
		String filePath = getSaveFilePath() + "serial.xml";
		String url = "file://" + filePath;
		return url;
	}

	/**
	 * 保存书本封面路径url<br>
	 * Save in Sdcard:
	 * file:///mnt/sdcard/.sishuchuanku/logo/13.png<br>
	 * Save in Ram:
	 * file:///data/data/com.garnovex.sishuchuanku/logo/13.png<br>
	 */
	public static String mkSaveLogoUri(String id) {
		if (id == null) {
			Log.v("BookConst", "[mkSaveLogoUri] Invalid param, bookId: " + id);
			return null;
		}

		// Same location as mkLogoFilePath for this id, in URI form.
		String filePath = getLogoFilePath() + id + ".png";
		String url = "file://" + filePath;
		return url;
	}

	/**
	 * 保存新版本apk路径url<br>
	 * Save in Sdcard:
	 * file:///mnt/sdcard/.sishuchuanku/files/newVersion.apk
	 * <br>
	 * Save in Ram:
	 * file:///data/data/com.garnovex.sishuchuanku/files/newVersion.apk<br>
	 */
	public static String mkSaveNewVersionApkUri() {
		String filePath = getSaveFilePath() + "/newVersion.apk";
		String url = "file://" + filePath;
		return url;
	}

	/**
	 * 创建书籍的url<br>
	 * Save in Sdcard:
	 * file:///mnt/sdcard/.sishuchuanku/files/13.zip<br>
	 * Save in Ram:
	 * file:///data/data/com.garnovex.sishuchuanku/files/13.zip<br>
	 * 
	 * @param id
	 *            bookId
	 * @return file:///data/data/com.garnovex.sishuchuanku/files/13.zip
	 */
	public static String mkBookSaveUri(String id) {
		if (id == null) {
			Log.v("BookConst", "[mkBookSaveUri] Invalid param, bookId: " + id);
			return null;
		}

		// Same .zip location as mkZipBookFilePath, so a download saved to this URI is the file
		// that method names.
		String filePath = getSaveFilePath() + id + ".zip";
		String url = "file://" + filePath;
		return url;
	}

	/**
	 * 保存书籍属性信息url<br>
	 * Save in Sdcard :
	 * file:///mnt/sdcard/.sishuchuanku/files/13/property.xml<br>
	 * Save in Ram:
	 * file:///data/data/com.garnovex.sishuchuanku/files/13/property.xml<br>
	 */
	public static String mkSavePropertyUri(String id) {
		if (id == null) {
			Log.v("BookConst", "[mkSavePropertyUri] Invalid param, bookId: " + id);
			return null;
		}

		String filePath = getSaveFilePath() + id + "/property.xml";
		String url = "file://" + filePath;
		return url;
	}

	/***
	 * 保存书籍章节信息url<br>
	 * Save in Sdcard :
	 * file:///mnt/sdcard/.sishuchuanku/files/13/1.txt<br>
	 * Save in Ram:
	 * file:///data/data/com.garnovex.sishuchuanku/files/13/1.txt<br>
	 */
	public static String mkSaveChapterUri(String id, String chapterId) {
		if (id == null || chapterId == null) {
			Log.v("BookConst", "[mkSaveChapterUri] Invalid param, bookId: " + id + ", chapterId: " + chapterId);
			return null;
		}

		// Uses a char separator where mkChapterFilePath uses a string; string concatenation makes
		// the result identical.
		String filePath = getSaveFilePath() + id + '/' + chapterId + ".txt";
		String url = "file://" + filePath;

		return url;
	}

	/***
	 * 更新连载章节列表url<br>
	 * /book/front/UpdateItemList.action?data=[1,0,0,0
	 * ],[2,4,2,0],[3,6,2,0]<br>
	 */
	public static String mkDownloadSerialUrl(String data) {
		// Rejects empty data as well as null, unlike the id builders, which only check for null.
		if (data == null || data.length() <= 0) {
			Log.v("BookConst", "[mkDownloadSerialUrl] Invalid param: " + data);
			return null;
		}

		// data is appended as given, with no URL encoding, so its brackets and commas reach the
		// query unchanged.
		String url = "/book/front/UpdateItemList.action?data=" + data;

		return url;
	}

	/**
	 * 取得统计使用的链接<br>
	 * 
	 * @return /book/front/AddHotFromClient.action?data=143,1,0&from=NewBook&
	 *         time=1282050892262
	 */
	public static String getStatisticUrl(String data) {
		// Appends the current time in milliseconds as the time parameter, so repeated calls give
		// different URLs; a null data becomes the literal text null.
		String url = "/book/front/AddHotFromClient.action?data=" + data + "&from=NewBook&" + "time=" + System.currentTimeMillis();

		return url;
	}

	/**
	 * 下载信息url<br>
	 * /book/front/downloadproperty.action?id=1<br>
	 * 
	 * @param id
	 *            bookId
	 * @return /book/front/downloadproperty.action?id=1
	 */
	public static String mkBookPropertyUrl(String id) {
		if (id == null) {
			Log.v("BookConst", "[mkBookPropertyUrl] Invalid param, bookId: " + id);
			return null;
		}

		String url = "/book/front/downloadproperty.action?id=" + id;
		return url;
	}

	/**
	 * 下载封面url<br>
	 * /book/front/icon.action?width=66&height=82&id=1<br>
	 */
	public static String mkDownloadLogoUrl(String id, boolean biggerThan72) {
		if (id == null) {
			Log.v("BookConst", "[mkDownloadLogoUrl] Invalid param, bookId: " + id);
			return null;
		}

		String url = null;
		// The flag picks the larger 100x124 cover; otherwise the 66x82 size is requested.
		if (biggerThan72) {
			url = "/book/front/icon.action?width=100&height=124&id=" + id;
		} else {
			url = "/book/front/icon.action?width=66&height=82&id=" + id;
		}

		return url;
	}

	/**
	 * 下载版本信息url<br>
	 * /mservices/phone/clientVersion.action?man=google&psType=gphone&osVersion=u&os=u&swType=book&swVersion=...&lang=zhcn<br>
	 */
	public static String mkDownloadVersionUrl(Context context) {
		// Starts from default values, overrides man and psType on OMS devices and lang by the
		// Language resource, then adds each as a query parameter through StringUtil.setUrlParam in
		// a fixed order.
		AppConfig config = AppConfig.getInstance(context);
		String man = "google";
		String psType = "gphone";
		String osVersion = "u";
		String os = "u";
		String swType = "book";
		String swVersion = DownloadProgressListener.getVersionName(context);
		String lang = "zhcn";
		if (config.isOms) {
			// On OMS, sdkLevel 2 reports psType ophone and any other level ophone1.5; man becomes
			// ophone either way.
			if (config.sdkLevel == 2) {
				man = "ophone";
				psType = "ophone";
			} else {
				man = "ophone";
				psType = "ophone1.5";
			}
		}
		// Compares the localized Language resource case-insensitively with the literal in the
		// code; any other value switches lang to en.
		if (!"Chinses".equalsIgnoreCase(context.getString(R.string.Language))) {
			lang = "en";
		}
		// A configured entry for clientversion replaces the base path; the literal is only the
		// fallback.
		String fixedUrl = config.getFunctionEntry("clientversion", "/mservices/phone/clientVersion.action");
		String url = StringUtil.setUrlParam(fixedUrl, "man", man);
		url = StringUtil.setUrlParam(url, "psType", psType);
		url = StringUtil.setUrlParam(url, "osVersion", osVersion);
		url = StringUtil.setUrlParam(url, "os", os);
		url = StringUtil.setUrlParam(url, "swType", swType);
		url = StringUtil.setUrlParam(url, "swVersion", swVersion);
		url = StringUtil.setUrlParam(url, "lang", lang);

		// market is added only when it is set, non-empty and not the excluded value.
		if (config.market != null && config.market.length() > 0 && !config.market.equals("ziyou")) {
			url = StringUtil.setUrlParam(url, "market", config.market);
		}

		return url;
	}

	/**
	 * 书本章节URL<br>
	 * /book/front/downloadbookitem.action?id=1&bookitem=2
	 */
	public static String mkDownloadChapterUrl(String id, String chapterId) {
		if (id == null || chapterId == null) {
			Log.v("BookConst", "[mkDownloadChapterUrl] Invalid param, bookId: " + id + ", chapterId: " + chapterId);
			return null;
		}

		String url = "/book/front/downloadbookitem.action?id=" + id + "&bookitem=" + chapterId;
		return url;
	}

	/**
	 * 下载书本URL<br>
	 * /book/filedown/?id=1
	 */
	public static String mkDownloadBookUrl(String id) {
		if (id == null) {
			Log.v("BookConst", "[mkDownloadBookUrl] Invalid param, bookId: " + id);
			return null;
		}

		String url = "/book/filedown/?id=" + id;
		return url;
	}

	/***
	 * 广告动态配置文件的下载。/ad_cfg/android_book/{bookId}.xml
	 */
	public static String mkDownloadAdmobXmlUrl(String bookId) {
		// No null check here, so a null bookId produces null.xml.
		String url = "/ad_cfg/android_book/" + bookId + ".xml";
		return url;
	}

	public static String getHomePage() {
		return "/book/front/books.action?type=1";
	}

	@Override
	public final void callback(String value) {
		// Receives the user's text from the input dialog and confirms the JavaScript prompt with
		// it; cancelling goes through the separate JsResultDialogListener that onJsPrompt
		// supplies.
		result.confirm(value);
	}

	final WebViewChromeClient chromeClient;
	/**
	 * The prompt to answer; null for instances made by the public constructor.
	 */
	final JsPromptResult result;
}
