/*
 * Redirect handler for the download manager's HTTP client that refuses every redirect, so 3xx
 * responses reach the caller as they are; the DownloadManager argument is not kept.
 */
package com.garnovex.sishuchuanku;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class DownloadNoRedirectHandler implements RedirectHandler {
	
	DownloadNoRedirectHandler(DownloadManager dm) {
	}

	public final URI getLocationURI(HttpResponse response, HttpContext context) {
		return null;
	}

	public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}
}
