/*
 * Content URIs: one at the root of a separate authority, and one observation path for network
 * first-connect under the login provider.
 */
package com.garnovex.sishuchuanku;

import android.net.Uri;

public final class ProviderUris {

	public static final Uri UCLIENT_URI = Uri.parse("content://com.borqs.uclient");

	public static final Uri FIRST_CONNECT_URI = Uri
			.parse("content://com.garnovex.sishuchuanku.login/observ/network/firstconnect");
}
