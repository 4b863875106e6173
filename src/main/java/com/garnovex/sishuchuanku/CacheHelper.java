/*
 * Maps web URLs to files under the configured cache directory and reads, writes, copies and
 * deletes data at file paths, file URIs or content provider URIs. The mkCacheFilePath* methods
 * build a path from the URL's host, directories, file name and query; mkCacheFileUri and
 * mapToCacheFileUrl wrap a URL into a provider URI and recover it from the last segment.
 * readFile(Context, Uri) and deleteFile turn URIs under a fixed provider authority back into cache
 * paths through these two, then work on the file directly. Instances also act as an InputCallback
 * that answers a pending JavaScript prompt.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.JsPromptResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Common data helper class<br/>
 */
public class CacheHelper implements InputCallback {
	static final String LOG_TAG = "DataHelper";

	@Override
	public final void callback(String value) {
		result.confirm(value);
	}

	final OnlineWebChromeClient chromeClient;
	final JsPromptResult result;

	public CacheHelper() {
		this.chromeClient = null;
		this.result = null;
	}

	CacheHelper(OnlineWebChromeClient aChromeClient, JsPromptResult aResult) {
		this.chromeClient = aChromeClient;
		this.result = aResult;
	}

	/**
	 * Produces UCLIENT_URI/file/<encoded url>; mapToCacheFileUrl reverses this by decoding the
	 * last path segment.
	 */
	public static Uri mkCacheFileUri(String url) {
		return Uri.withAppendedPath(Uri.withAppendedPath(ProviderUris.UCLIENT_URI, "file"),
				StringUtil.urlEncode(url));
	}

	/**
	 * The URL is first made absolute with config.serverHost, so relative URLs map to the same file as
	 * their absolute form.
	 */
	public static String mkCacheFilePathBody(Context ctx, String url) {
		AppConfig config = AppConfig.getInstance(ctx);
		return mkCacheFilePathBody(StringUtil.toFullUrl(url, config.serverHost), config.cacheDir);
	}

	/**
	 * Builds cacheDir/host/dirs/filename, plus "%3F" and the encoded query when there is one. For
	 * cacheDir "/c", host h, path "/a/b.html" and query q, the steps give "/c/" + h + "/a/" +
	 * "b.html" + "%3F" + encoded q. A URL that java.net.URL rejects yields null.
	 */
	public static String mkCacheFilePathBody(String url, String cacheDir) {
		StringBuilder sb = new StringBuilder();
		sb.append(cacheDir);

		URL tempUrl = null;
		try {
			tempUrl = new URL(url);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Invalid url: " + tempUrl, e);
			return null;
		}
		if (tempUrl == null) {
			Log.e(LOG_TAG, "Invalid url: " + tempUrl);
			return null;
		}

		// append cache dir
		if (!cacheDir.endsWith("/")) {
			sb.append("/");
		}

		// host
		String host = tempUrl.getHost();
		if (host != null) {
			sb.append(StringUtil.urlEncode(host));
		}

		// path
		// path must exist
		String path = tempUrl.getPath();
		// A URL with no path is treated as the root "/".
		if (path == null || path.length() <= 0) {
			path = "/";
		}

		// path must begin with '/'
		if (!path.startsWith("/")) {
			sb.append("/");
		}

		// file name
		String fileName = path;

		if (!path.endsWith("/")) {
			// split path and file
			int lastPos = path.lastIndexOf("/");
			if (lastPos < 0) {
				// path only!
				fileName = path;
			} else {
				fileName = path.substring(lastPos + 1);
				path = path.substring(0, lastPos + 1);
			}
		} else {
			// A path ending in "/" keeps the whole path as its directory and uses an encoded "/"
			// as the file name, so the directory URL still maps to a file.
			fileName = "/";
		}

		// add path
		String myPath = StringUtil.urlEncode(path);
		// Encoding the directory part turns its slashes into %2F; both letter cases are turned
		// back so the URL's directories become real subdirectories.
		myPath = StringUtil.replaceAll(myPath, "%2F", "/");
		myPath = StringUtil.replaceAll(myPath, "%2f", "/");
		sb.append(myPath);
		if (!myPath.endsWith("/")) {
			sb.append("/");
		}

		// append file name
		sb.append(StringUtil.urlEncode(fileName));

		// add query string if any
		String query = tempUrl.getQuery();
		if (query != null && query.length() > 0) {
			sb.append("%3F");

			// replace the query string by its hash if the
			// whole file path would get too long
			int maxLen = 255 - sb.length(); // remaining length
			String _query = StringUtil.urlEncode(query);
			if (_query.length() > maxLen - 4) {
				_query = Integer.toHexString(_query.hashCode()).toLowerCase();
			}

			sb.append(_query);
		}

		return sb.toString();
	}

	/**
	 * Header files sit next to the body file, with ".hdr" appended to the same path.
	 */
	public static String mkCacheFilePathHeader(Context ctx, String url) {
		AppConfig config = AppConfig.getInstance(ctx);
		return mkCacheFilePathBody(StringUtil.toFullUrl(url, config.serverHost), config.cacheDir) + ".hdr";
	}

	public static String mkCacheFilePathHeader(String url, String cacheDir) {
		return mkCacheFilePathBody(url, cacheDir) + ".hdr";
	}

	/**
	 * read cached file header
	 * 
	 * @param ctx
	 *            Context
	 * @param uri
	 *            uri of cached item
	 * @return CachedItemHeader or null for not find or invalid cached file
	 */
	public static CachedItemHeader readCachedFileHeader(Context ctx, String uri) {
		if (ctx == null || uri == null || uri.length() <= 0) {
			Log.e(LOG_TAG, "Invalid param. ctx:" + ctx + ", url:" + uri);
			return null;
		}

		CachedItemHeader header = null;
		try {
			String headerPath = mkCacheFilePathHeader(ctx, uri);
			if (headerPath == null || headerPath.length() <= 0) {
				return header;
			}

			header = new CachedItemHeader(headerPath);
			boolean loadResult = header.loadFromFile();
			return (loadResult ? header : null);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
		return null;
	}

	/**
	 * notify data update
	 */
	public static void notifyUriChanged(ContentResolver cr, String uri) {
		if (cr == null || uri == null || uri.length() <= 0) {
			Log.e(LOG_TAG, "notifyUriChanged Invalid param. uri=" + uri + ", cr=" + cr);
			return;
		}

		try {
			// The lowercase copy is used only to test the scheme, and the original string is
			// parsed. Anything without a content or file scheme is treated as a filesystem path
			// and turned into a file URI.
			String fUri = uri.toLowerCase();
			Uri filterUri = null;
			if (fUri.startsWith("content://") || fUri.startsWith("file://")) {
				filterUri = Uri.parse(uri);
			} else {
				filterUri = Uri.fromFile(new File(uri));
			}

			if (filterUri != null) {
				cr.notifyChange(filterUri, null);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception ", e);
		}
	}

	/**
	 * write content to a file path
	 * 
	 * @param path
	 *            path of file
	 * @param content
	 *            byte array of data
	 */
	public static boolean writeFile(String path, byte[] content) {
		if (path == null || content == null) {
			Log.e(LOG_TAG, "Invalid param. filePath: " + path + ", content: " + content);
			return false;
		}

		// delete old content
		FileOutputStream fos = null;
		try {
			String dirPath = path.substring(0, path.lastIndexOf("/"));

			// check and create dirs if needed
			File dir = new File(dirPath);
			// A plain file in the way of the parent directory is removed so mkdirs can create the
			// directory.
			if (dir.exists() && !dir.isDirectory()) {
				dir.delete();
			}

			// don't append and full trunc with a file to incase file is a
			// directory
			File f = new File(path);
			// The target is removed first, so a directory at that path does not block the write
			// and old content is replaced rather than appended to.
			if (f.exists()) {
				if (f.isDirectory()) {
					DownloadProgressListener.deleteDir(path);
				} else {
					f.delete();
				}
			}

			dir = new File(dirPath + File.separator);
			if (!dir.exists()) {
				// A failure here is only logged, and the following FileOutputStream then fails and
				// the method returns false.
				if (!dir.mkdirs()) {
					Log.e(LOG_TAG, "Can't make dirs, path=" + dirPath);
				}
			}

			fos = new FileOutputStream(path);
			fos.write(content);
			fos.flush();
			fos.close();
			fos = null;

			// set last modified time
			dir.setLastModified(System.currentTimeMillis());

			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception ", e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
					fos = null;
				}
			} catch (Exception e) {
				// ignore
			}
		}

		return false;
	}

	/**
	 * get a content provider uri and write data
	 * 
	 * @param cr
	 *            ContentResolver
	 * @param uri
	 *            Uri
	 * @param content
	 *            content to write
	 */
	public static boolean writeFile(ContentResolver cr, Uri uri, byte[] content) {
		if (cr == null || uri == null || content == null) {
			Log.e(LOG_TAG, "Invalid param. cr: " + cr + ", uri: " + uri + ", data:" + content);
			return false;
		}

		OutputStream out = null;
		try {
			out = new ParcelFileDescriptor.AutoCloseOutputStream(cr.openFileDescriptor(uri, "w"));
			out.write(content);
			out.flush();
			out.close();
			out = null;

			cr.notifyChange(uri, null);

			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception ", e);
		} finally {
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (Exception e) {
				// ignore
			}
		}

		return false;
	}

	public static byte[] readFile(Context ctx, Uri uri) {
		if (ctx == null || uri == null) {
			Log.e(LOG_TAG, "Invalid param. ctx: " + ctx + ", uri: " + uri);
			return null;
		}

		// Only a content URI with the fixed authority is read as a local cache file, and file URIs
		// are read as plain paths. Content URIs of any other authority fall through to the content
		// resolver stream below.
		String scheme = uri.getScheme().toLowerCase();
		if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
			// check if it is cache file internal
			if ("com.borqs.uclient".equals(uri.getAuthority())) {
				return readFile(CacheHelper.mkCacheFilePathBody(ctx, mapToCacheFileUrl(uri)));
			}
		} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
			return readFile(uri.getPath());
		}

		InputStream is = null;
		try {
			is = ctx.getContentResolver().openInputStream(uri);
			if (is == null) {
				return null;
			}

			byte[] tb = DownloadProgressListener.readStream(is);
			is.close();

			return tb;
		} catch (FileNotFoundException e) {
			Log.v(LOG_TAG, "File not found");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception ", e);
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				// ignore
			}
		}

		return null;
	}

	/**
	 * The buffer is sized from the file length and filled by a single read call. A missing file
	 * returns null.
	 */
	public static byte[] readFile(String path) {
		if (path == null) {
			Log.e(LOG_TAG, "Invalid param. filePath: " + path);
			return null;
		}

		FileInputStream is = null;
		try {
			File f = new File(path);
			if (!f.exists()) {
				return null;
			}

			byte[] tb = new byte[(int) f.length()];
			is = new FileInputStream(f);
			is.read(tb);
			is.close();

			return tb;
		} catch (FileNotFoundException e) {
			Log.v(LOG_TAG, "File not found");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception ", e);
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e2) {
				// ignore
			}
		}

		return null;
	}

	public static boolean copyFile(ContentResolver cr, String from, String to) {
		if (cr == null || from == null || from.length() <= 0 || to == null || to.length() <= 0) {
			Log.e(LOG_TAG, "copyFile Invalid param. cr=" + cr + ", fromPath=" + from + ", destUri=" + to);
			return false;
		}

		InputStream is = null;
		OutputStream out = null;
		try {
			is = new FileInputStream(from);
			if (is == null) {
				Log.e(LOG_TAG, "Failed to open inputStream: " + from + "->" + to);
				return false;
			}

			String path = null;
			Uri filterUri = null;
			String fUri = to.toLowerCase();
			if (fUri.startsWith("content://")) {
				filterUri = Uri.parse(to);
			} else if (fUri.startsWith("file://")) {
				filterUri = Uri.parse(to);
				path = filterUri.getPath();
			} else {
				// use path
				path = to;
			}

			// write to output stream
			if (path != null) {
				File f = new File(path);
				String dirPath = path.substring(0, path.lastIndexOf("/"));

				// check and create dirs if needed
				File dir = new File(dirPath);
				if (dir.exists() && !dir.isDirectory()) {
					dir.delete();
				}

				dir = new File(dirPath + File.separator);
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						Log.e(LOG_TAG, "Can't make dirs, path=" + dirPath);
					}
				}

				// don't append and full trunc with a file to incase file is a
				// directory
				File existing = new File(path);
				if (existing.exists()) {
					if (existing.isDirectory()) {
						DownloadProgressListener.deleteDir(path);
					} else {
						existing.delete();
					}
				}
				out = new FileOutputStream(path);

				// set last modified time
				f.setLastModified(System.currentTimeMillis());
			} else {
				out = new ParcelFileDescriptor.AutoCloseOutputStream(cr.openFileDescriptor(filterUri, "w"));
			}

			byte[] tb = new byte[1024];
			int readCount = -1;
			while (-1 != (readCount = is.read(tb))) {
				out.write(tb, 0, readCount);
			}

			is.close();
			is = null;

			out.flush();
			out.close();
			out = null;

			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception copyFile", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}

		return false;
	}

	/**
	 * Needs at least two path segments, such as "file" and the encoded URL, and returns null
	 * otherwise.
	 */
	public static String mapToCacheFileUrl(Uri uri) {
		List<String> segs = uri.getPathSegments();
		if (segs == null || segs.size() < 2) {
			return null;
		} else {
			return StringUtil.urlDecode(segs.get(segs.size() - 1));
		}
	}

	public static void deleteFile(Context ctx, Uri uri) {
		if (ctx == null || uri == null) {
			Log.e(LOG_TAG, "Invalid param. ctx: " + ctx + ", uri: " + uri);
			return;
		}

		// The path stays empty for content URIs of other authorities and for other schemes, and
		// the URI is then deleted through the content resolver. A null cache path also falls
		// through to the resolver.
		String path = "";

		String scheme = uri.getScheme().toLowerCase();
		if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
			// check if it is cache file
			if ("com.borqs.uclient".equals(uri.getAuthority())) {
				String url = mapToCacheFileUrl(uri);
				path = CacheHelper.mkCacheFilePathBody(ctx, url);
			}
		} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
			path = uri.getPath();
		}

		try {
			if (path != null && path.length() > 0) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			} else {
				ctx.getContentResolver().delete(uri, null, null);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
	}

	/**
	 * The same prefix mkCacheFileUri appends individual entries to.
	 */
	public static Uri mkCachedFileListUri() {
		return Uri.withAppendedPath(ProviderUris.UCLIENT_URI, "file");
	}
}
