/*
 * Wraps a JSON object parsed from response text and reads string fields from it.
 */
package com.garnovex.sishuchuanku;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
	private static Logger logger = LoggerFactory.getLogger();

	private JSONObject json;

	private ResponseParser(JSONObject jsonObject) {
		json = jsonObject;
	}

	/**
	 * Returns null for null or empty text and for text that is not a JSON object; the parse error
	 * is logged at debug level.
	 */
	public static ResponseParser parse(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				return new ResponseParser(new JSONObject(data));
			} catch (JSONException e) {
				logger.debug(e);
			}
		} else {
			logger.debug("empty json string");
		}
		return null;
	}

	public final String getString(String name) {
		// A missing key gives null; other values come back as text, so 5 becomes "5".
		return json.optString(name, null);
	}
}
