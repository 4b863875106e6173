/*
 * Provides two static text helpers: tag stripping, and hex decoding followed by a repeating-key
 * XOR. It is also the download callback that DownloadManager.enqueue wraps around every caller's
 * listener. On completion the callback removes the task from the manager's task map. It forwards
 * progress and completion to the wrapped listener only while the task is not cancelled.
 */
package com.garnovex.sishuchuanku;

public class CryptoUtil implements DownloadCallback {
	private DownloadManager downloader;
	private DownloadCallback delegate;

	public CryptoUtil() {
	}
	
	/**
	 * delegate may be null, in which case events only update the task map.
	 */
	CryptoUtil(DownloadManager downloader, DownloadCallback delegate) {
		this.downloader = downloader;
		this.delegate = delegate;
	}

	// removes markup tags and whitespace characters
	public static String stripTags(String html) {
		// Null or empty input is returned unchanged.
		if (html == null || html.length() <= 0)
			return html;

		char[] chars = html.toCharArray();
		StringBuffer sb = new StringBuffer(chars.length);
		boolean inTag = false;

		// Text from a '<' up to and including the next '>' is dropped, and outside tags the four
		// whitespace characters are dropped: "<b>a b</b>\n" becomes "ab", and an unclosed '<'
		// drops everything after it.
		for (char ch : chars) {
			if (inTag) {
				// tag end
				inTag = '>' != ch;
			}
			else {
				if ('<' == ch) {
					inTag = true;
				}
				else if (' ' != ch && '\r' != ch && '\n' != ch && '\t' != ch) {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}
	
	// strips tags and whitespace, decodes the hex string and xors the bytes with the UTF-8 bytes of the key
	public static String decryptHex(String dehex, final String key) {
		try {
			// Null or empty text or key gives null, so the XOR loop always has at least one key
			// byte.
			if (dehex == null || dehex.length() <= 0 || key == null || key.length() <= 0) {
				System.err.println("Invalid param: " + dehex);
				return null;
			}
			
			String stripped = stripTags(dehex);
			if (stripped == null || stripped.length() <= 0) {
				System.err.println("Invalid param: " + dehex);
				return null;
			}
			
			// A null result from HexUtil.dehex is treated as failure and gives null.
			byte [] buffer = HexUtil.dehex(stripped);
			if (buffer == null) {
				System.err.println("Failed to dehex: " + dehex);
				return null;
			}
			
			int ki = 0;
			String returnValue = null;
			
			byte [] km = key.getBytes("UTF-8");
			byte [] buffer2 = new byte [buffer.length];
			// ki cycles over the key bytes: with 5 data bytes and a 2-byte key, the key indices
			// used are 0, 1, 0, 1, 0.
			for (int i = 0, size = buffer.length, sz2 = km.length; i < size; ++ i) {
				buffer2 [i] = (byte) (buffer [i] ^ km [ki]);
				ki = (ki + 1) % sz2;
			}
			returnValue = new String(buffer2, "UTF-8");

			return returnValue;
		}
		catch (Throwable ex) {
			// Any Throwable ends in null rather than propagating to the caller.
			System.err.println("Exception " + ex);
			return null;
		}
	}
	
	@Override
	public final void onChunkProgress(DownloadTask task, String originalUrl,
			String contentUri, int current, int total) {
		if (delegate != null && ! task.isCancelled()) {
			delegate.onChunkProgress(task, originalUrl, contentUri, current, total);
		}
	}
	
	@Override
	public final void onChunkDone(DownloadTask task, String originalUrl,
			String contentUri, int statusCode, String errorMessage) {
		// The entry is removed before the cancelled check, so a finished task leaves the map even
		// when its listener is not told; this is the same map lock that cancel and enqueue use.
		synchronized (downloader.tasks) {
			downloader.tasks.remove(task.getTaskId());
		}

		if (delegate != null && ! task.isCancelled()) {
			delegate.onChunkDone(task, originalUrl, contentUri, statusCode, errorMessage);
		}
	}
}
