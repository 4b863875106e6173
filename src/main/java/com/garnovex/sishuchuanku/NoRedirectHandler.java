/*
 * Makes the HTTP client decline every redirect, so responses come back unfollowed; the manager
 * passed to the constructor is not kept.
 */
package com.garnovex.sishuchuanku;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class NoRedirectHandler implements RedirectHandler {

	NoRedirectHandler(HttpClientManager mgr) {
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) {
		return null;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}
}
