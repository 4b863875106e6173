package com.garnovex.sishuchuanku;

import org.apache.http.message.BasicNameValuePair;

/**
 * One response header line kept by CachedItemHeader.
 */
public final class HeaderPair extends BasicNameValuePair {
    public HeaderPair(String name, String value) {
        super(name, value);
    }
}
