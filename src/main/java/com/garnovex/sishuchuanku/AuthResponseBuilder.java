/*
 * Builds HTTP Basic and Digest authorization header pairs from credentials using MD5 hex digests.
 * As a download callback, it also turns upload progress and completion events into Bundles and
 * dispatches them through the service proxy under the request id it was created with. The static
 * helpers use no instance state. The callback methods need the downloader and request id set by
 * the package-private constructor; the no-argument constructor leaves the downloader null.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AuthResponseBuilder implements DownloadCallback {
	private DownloadManager downloader;
	private int requestId;

	public AuthResponseBuilder() {
	}

	/**
	 * DownloadManager.upload creates one of these per upload with its request id, so every event
	 * from that task is dispatched under the same id.
	 */
	AuthResponseBuilder(DownloadManager downloader, int requestID) {
		this.downloader = downloader;
		this.requestId = requestID;
	}
	
	/**
	 * Hashes the platform-default-charset bytes of input with MD5 and returns lowercase hex, two
	 * characters per byte, which is 32 characters for the 16-byte digest; null input or any
	 * exception gives null.
	 */
	public static String md5Hex(String input) {
		try {
			if (input == null)
				return null;

			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(input.getBytes());

			byte byteData[] = messagedigest.digest();
			if (byteData == null)
				return null;

			char hexDigits[] = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
			if (byteData == null || byteData.length <= 0)
				return "";

			StringBuffer hex = new StringBuffer(byteData.length * 2);
			for (int i = 0; i < byteData.length; i ++) {
				// Masking before the shift keeps both indexes in 0..15 even for negative bytes:
				// byte 0xAB (-85) gives high 0xA and low 0xB, appending "ab".
				byte high = (byte) ((byteData [i] & 0xF0) >> 4);
				byte low = (byte) (byteData [i] & 0x0F);
				hex.append(hexDigits[high]);
				hex.append(hexDigits[low]);
			}
			return hex.toString();
		}
		catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Hashes the two parts joined by a colon, so md5Of("x", "y") equals md5Hex("x:y").
	 */
	public static String md5Of(String hex1, String compositeStr) {
		return md5Hex(hex1 + ":" + compositeStr);
	}

	public static String authHeaderName(boolean proxyAuth) {
		return !proxyAuth ? "Authorization" : "Proxy-Authorization";
	}

	// proxyAuth is ignored, the header is always "Authorization"
	public static NameValuePair buildBasicAuth(boolean proxyAuth, String userName, String userPass) {
		String authResponse = null;
		// Both name and password must be non-null, otherwise null is returned and no header is
		// built; for "u" and "p" the encoded bytes are those of "u:p".
		if (userName != null && userPass != null) {
			String cred = userName + ":" + userPass;
			authResponse = Base64Encoder.encode(cred.getBytes());
		}

		// The log shows only whether a response exists, never the encoded credentials.
		Log.d("RFC2617", "setupBasicAuthResponse(): response: " + (authResponse == null ? null : "<hidden>"));

		if (authResponse == null)
			return null;

		return new BasicNameValuePair(authHeaderName(false), "Basic " + authResponse);
	}

	// proxyAuth, algorithm and qop are ignored; the response is computed without qop
	public static NameValuePair buildDigestAuth(
		boolean proxyAuth, String method, String uri, String userName, String userPass,
		String realm, String nonce, String algorithm, String qop, String opaque) {

		// Missing name, password or realm yields null. Method, uri and nonce are not checked, and
		// a null among them is concatenated or appended as the text "null".
		if (userName == null || userPass == null || realm == null)
			return null;

		String usedAlgorithm = null;
		String usedQop = null;

		String ha1 = userName + ":" + realm + ":" + userPass;
		String ha2 = method + ":" + uri;

		String nc = "000001";
		String cnonce = Integer.toString(Math.abs(new Random().nextInt()), 16);

		String userAuthResponse;
		if (usedQop == null) {
			// With usedQop null the response is md5Hex(md5Hex(user:realm:pass) + ":" + nonce + ":"
			// + md5Hex(method:uri)); for method GET and uri /a the last inner hash covers
			// "GET:/a".
			userAuthResponse = md5Of(md5Hex(ha1), nonce + ":" + md5Hex(ha2));
		}
		else if (usedQop.equalsIgnoreCase("auth")) {
			userAuthResponse = md5Of(md5Hex(ha1), nonce + ":" + nc + ":" + cnonce + ":" + usedQop + ":" + md5Hex(ha2));
		}
		else {
			userAuthResponse = null;
		}

		// Attributes are written as comma-separated name=value pairs, with string values wrapped
		// by quote().
		StringBuilder sb = new StringBuilder();

		sb.append("username=").append(quote(userName)).append(", ");
		sb.append("realm=").append(quote(realm)).append(", ");
		sb.append("nonce=").append(quote(nonce)).append(", ");
		sb.append("uri=").append(quote(uri)).append(", ");
		sb.append("response=").append(quote(userAuthResponse));

		if (opaque != null)
			sb.append(", opaque=").append(quote(opaque));
		if (usedAlgorithm != null)
			sb.append(", algorithm=").append(usedAlgorithm);

		if (usedQop != null)
			sb.append(", qop=").append(usedQop)
					.append(", nc=").append(nc)
					.append(", cnonce=").append(quote(cnonce));

		userAuthResponse = sb.toString();

		// The header name is the one authHeaderName gives for false, and the value is "Digest "
		// followed by the attribute list.
		return new BasicNameValuePair(authHeaderName(false), "Digest " + userAuthResponse);
	}

	// wraps the value in double quotes, null stays null
	public static String quote(String attrvalue) {
		if (attrvalue != null)
			return "\"" + attrvalue + "\"";
		return null;
	}

	@Override
	public final void onChunkProgress(DownloadTask task, String originalUrl, String contentUri, int current, int total) {
		// The __obj and __action keys mark the Bundle as a network upload_progress_ntf event;
		// current and total are copied as given.
		Bundle b = new Bundle(7);
		b.putInt("taskid", task.getTaskId());
		b.putString("__obj", "network");
		b.putString("__action", "upload_progress_ntf");
		b.putString("url", originalUrl);
		b.putString("uri", contentUri);
		b.putInt("current_size", current);
		b.putInt("total_size", total);
		downloader.env.serviceProxy.dispatch(b, requestId);
	}
	
	@Override
	public final void onChunkDone(DownloadTask task, String originalUrl, String contentUri, int statusCode, String errorMessage) {
		try {
			// upload() calls this with a null task when it could not start the request; that case
			// is only logged and nothing is dispatched.
			if (task == null) {
				Log.e(DownloadManager.TAG, "Invalid param: r1=null");
				return;
			}
			Bundle b = new Bundle(8);
			b.putInt("taskid", task.getTaskId());
			b.putString("__obj", "network");
			b.putString("__action", "mt_upload");
			b.putString("url", originalUrl);
			// A missing content URI is sent as an empty string.
			b.putString("uri", contentUri == null ? "" : contentUri);
			// Status and error fields come from the task itself; the statusCode and errorMessage
			// arguments are not read.
			b.putInt("code", task.getStatusCode());
			b.putInt("errcode", task.getErrorCode());
			b.putString("errmsg", task.getErrorMessage());
			downloader.env.serviceProxy.dispatch(b, requestId);
		}
		catch (Exception ex) {
			// Any failure while building or dispatching is logged here and not passed back to the
			// caller.
			Log.e(DownloadManager.TAG, "Exception", ex);
		}
	}
}
