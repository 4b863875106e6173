/*
 * Static string helpers for lenient number and boolean parsing, dotted version comparison, URL
 * building and encoding, cookie and key=value lists, and literal substring replacement. Many of
 * them return the input, or a given default, on null, empty or unparsable arguments instead of
 * throwing.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class StringUtil {
	static {
		byte[] emptyBytes = {};
		byte[] otherEmptyBytes = {};
	}

	/**
	 * Any parse failure, such as "12a" or a value beyond int range, is logged and yields defValue;
	 * null and "" give defValue without logging.
	 */
	public static int toIntOrDefault(String str, int defValue) {
		int result;
		if ((str != null) && (str.length() > 0)) {
			try {
				result = Integer.parseInt(str);
			} catch(Exception e) {
				Log.w("StrUtil", "Exception "
								+ e.getClass().getName() + "," + e.getMessage());
				result = defValue;
			}
			return result;
		} else {
			return defValue;
		}
	}

	/**
	 * Same rules as toIntOrDefault, over the long range.
	 */
	public static long toLongOrDefault(String str, long defValue) {
		long result;

		if ((str != null) && (str.length() > 0)) {
			try {
				result = Long.parseLong(str);
			} catch (Exception e) {
				Log.w("StrUtil", "Exception "
								+ e.getClass().getName() + "," + e.getMessage());
				result = defValue;
			}
		} else {
			return defValue;
		}

		return result;
	}

	public static boolean toBooleanOrDefault(String str, boolean defValue) {
		boolean result;

		if ((str != null) && (str.length() > 0)) {
			try {
				// Matching ignores case: "true", "yes" and "1" give true, "false" and "0" give
				// false, and other text such as "on" gives defValue.
				if (("true".equalsIgnoreCase(str)) || ("yes".equalsIgnoreCase(str)) || ("1".equalsIgnoreCase(str))) {
					result = true;
				} else if ((!"false".equalsIgnoreCase(str)) && (!"".equalsIgnoreCase(str)) && (!"0".equalsIgnoreCase(str))) {
					result = defValue;
				} else {
					result = false;
				}
			} catch (Exception e) {
				Log.w("StrUtil", "Exception "
								+ e.getClass().getName() + "," + e.getMessage());
				result = defValue;
			}
		} else {
			return defValue;
		}

		return result;
	}

	/**
	 * Compares dotted version names part by part as numbers, so 1.10 is newer than 1.9; a missing
	 * part counts as 0. The sign of the result is as for compareTo.
	 */
	public static int compareVersion(String version1, String version2) {
		// Parts that are not numbers count as 0 through toIntOrDefault; for "2.0.1" against "2.0",
		// the third step compares 1 with 0 and returns 1.
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < parts1.length || i < parts2.length; i++) {
			int diff = toIntOrDefault(i < parts1.length ? parts1[i] : null, 0)
					- toIntOrDefault(i < parts2.length ? parts2[i] : null, 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/**
	 * Puts the code in parentheses after the message, so (5, "Fail", e) gives "Fail(5)" and a null
	 * message gives "(5)".
	 */
	public static String buildErrorMessage(int code, String message, Throwable e) {
		StringBuffer buffer = new StringBuffer(50);

		if (message != null) {
			buffer.append(message);
		}

		buffer.append("(").append(code).append(")");

		return buffer.toString();
	}

	public static String toFullUrl(String link, String baseUrl) {
		String result;

		if ((link != null) && (link.length() > 0)
				&& (baseUrl != null) && (baseUrl.length() > 0)) {
			if (link.startsWith("/")) {
				result = "http://" + baseUrl + link;
			} else {
				result = link;
			}
		} else {
			return link;
		}

		return result;
	}

	/**
	 * Removes an existing name= entry and appends name=value with the value URL-encoded; invalid
	 * arguments are logged and url is returned unchanged.
	 */
	public static String setUrlParam(String url, String name, String value) {
		String result;
		int ampIndex;

		if (((url == null) || (url.length() <= 0))
				|| ((name == null) || (name.length() <= 0)) || (value == null)) {
			Log.e("StrUtil", "Invalid param. url: " + url
							+ ", paramName: " + name + ", paramValue: " + value);
			result = url;
			return result;
		}

		// The value is sized at three times its length to leave room for %XX escapes.
		StringBuffer buffer = new StringBuffer(url.length()
						+ name.length() + value.length() * 3 + 20);
		String prefix = name + "=";
		int index = url.indexOf(prefix);

		if (index >= 0) {
			buffer.append(url.substring(0, index));
			ampIndex = url.indexOf("&", index + name.length());

			if (ampIndex >= 0) {
				buffer.append(url.substring(ampIndex + 1));
			}
		} else {
			buffer.append(url);
		}

		// A separator left behind by the removed parameter is dropped before one is added.
		if (buffer.length() > 0 && (buffer.charAt(buffer.length() - 1) == '&' || buffer.charAt(buffer.length() - 1) == '?')) {
			buffer.setLength(buffer.length() - 1);
		}

		if (buffer.indexOf("?") >= 0) {
			buffer.append('&');
		} else {
			buffer.append('?');
		}

		result = buffer.append(prefix).append(urlEncode(value)).toString();

		return result;
	}

	/**
	 * Appends each map entry as key=value after baseCookies, separated by "; ", and skips entries
	 * with a null or empty key or value. Keys and values are cast to String, so other types throw
	 * ClassCastException. The order follows the map's iteration.
	 */
	public static String toCookieString(String baseCookies, Map headers) {
		StringBuilder builder = new StringBuilder();

		if (baseCookies != null) {
			builder.append(baseCookies);
		}
		if (headers != null && headers.size() > 0) {
			for (Object key : headers.keySet()) {
				Object value = headers.get(key);
				if (value == null
						|| key == null
						|| ((String) value).length() <= 0
						|| ((String) key).length() <= 0)
					continue;
				if (builder.length() > 0) {
					builder.append("; ");
				}
				builder.append((String) key);
				builder.append("=");
				builder.append((String) value);
			}
		}
		return builder.toString();
	}

	/**
	 * Strips any of the given characters from both ends: "--ab-" with '-' gives "ab", and a string
	 * made only of those characters gives "".
	 */
	public static String trimChars(String str, char[] chars) {
		if ((str == null) || (chars == null)) {
			return str;
		}

		str.length();
		int length = str.length();
		int start;
		for (start = 0; start < length; ++start) {
			char c = str.charAt(start);

			int i;
			for (i = 0; i < chars.length; ++i) {
				if (chars[i] == c) {
					break;
				}
			}

			if (i >= chars.length) {
				break;
			}

		}

		int end;
		// Stopping at start keeps the trailing cut from crossing the leading one, so the substring
		// bounds stay valid.
		for (end = str.length() - 1; end > start; --end) {
			char c = str.charAt(end);

			int i;
			for (i = 0; i < chars.length; ++i) {
				if (chars[i] == c) {
					break;
				}
			}

			if (i >= chars.length) {
				break;
			}
		}

		str = str.substring(start, end + 1);
		return str;
	}

	/**
	 * Joins the items with commas after URL-encoding each in UTF-8. Commas inside an item become
	 * %2C, so splitDecodedList can split the result back. A null or empty list gives "".
	 */
	public static String joinEncoded(ArrayList arrays) throws UnsupportedEncodingException {
		String ret = "";
		if (arrays != null && arrays.size() > 0) {
			Iterator iterator = arrays.iterator();
			while (iterator.hasNext()) {
				String str = (String)iterator.next();
				if (ret.length() > 0)
					ret += ",";
				ret += URLEncoder.encode(str, "UTF-8");
			}
		}

		return ret;
	}

	/**
	 * Splits on ';' and then at each pair's first '=', trimming both sides, so "a=1; b = 2;c"
	 * gives {a=1, b=2}. Pairs with no '=' or a leading '=' are skipped, and a repeated key keeps
	 * its last value.
	 */
	public static Map parseKeyValuePairs(String content) {
		Map map = new HashMap(5);

		if (content == null || content.length() <= 0) {
			Log.e("StrUtil", "str is empty");
		} else {
			content.length();

			int i = 0;
			while (i < content.length()) {
				int separator = content.indexOf(";", i);

				String pair;
				if (separator >= 0) {
					pair = content.substring(i, separator);
					i = separator + 1;
				} else {
					pair = content.substring(i);
					i = content.length();
				}

				if (pair != null && pair.length() > 0) {
					int equalsIndex = pair.indexOf("=");

					if (equalsIndex > 0) {
						map.put(pair.substring(0, equalsIndex).trim(), pair.substring(equalsIndex + 1).trim());
					}
				}
			}
		}

		return map;
	}

	/**
	 * 替换URL中的Host部分
	 * @param url 原始URL
	 * @param host 要替换的Host
	 * @return 替换后的URL
	 */
	public static String replaceHost(String url, String host) {
		String ret = url;
		if (null != ret && ret.length() > 0) {
			if (ret.startsWith("/")) {
				ret = "http://" + host + url; // 拼接完整连接
			} else {
				int index = ret.indexOf("://");
				if (index < 0)
					return ret;
				index += "://".length();

				StringBuffer buffer = new StringBuffer();
				buffer.append(ret.substring(0, index));
				buffer.append(host);
				int pathIndex = ret.indexOf("/", index);
				if (pathIndex < 0) {
					ret = buffer.toString();
				} else {
					buffer.append(ret.substring(pathIndex));
					ret =  buffer.toString();
				}
			}
		}

		return ret;
	}

	/**
	 * Reverses joinEncoded: splits on commas, trims each item, drops empty ones and URL-decodes
	 * the rest, so "a, ,b%2Cc" gives ["a", "b,c"]; null gives an empty list.
	 */
	public static ArrayList splitDecodedList(String str) {
		ArrayList result = new ArrayList(10);
		if (str != null) {
			String[] arrStr = str.split(",");
			if ((arrStr != null) && (arrStr.length > 0)) {
				for (String item: arrStr) {
					if (item != null) {
						item = item.trim();
						if (item.length() > 0) {
							result.add(StringUtil.urlDecode(item));
						}
					}
				}
			}
		}

		return result;
	}

	public static String extractHost(String url) {
		String host;
		if (url != null && url.length() > 0) {
			int start = url.indexOf("://");
			if (start < 0) {
				return null;
			}

			start += "://".length();
			int end = url.indexOf("/", start);
			if (end < 0) {
				end = url.length();
			}

			host = url.substring(start, end);
		} else {
			host = null;
		}

		return host;
	}

	/**
	 * Replaces every literal, non-regex occurrence from left to right and resumes after each
	 * match, so ("aaa", "aa", "b") gives "ba". Empty arguments, an empty strTo included, are
	 * logged and content is returned unchanged.
	 */
	public static String replaceAll(String content, String strFrom, String strTo) {
		String result;
		if ((content == null || content.length() <= 0)
				|| (strFrom == null || strFrom.length() <= 0)
				|| (strTo == null || strTo.length() <= 0)) {
			Log.e("StrUtil", "Invalid param. str: " + content
							+ ", strFrom: " + strFrom + ", strTo: " + strTo);
			result = content;
			return result;
		}

		StringBuffer buffer = new StringBuffer(content.length()
						+ strTo.length() + 20);

		int start;
		int index = content.indexOf(strFrom);
		if (index < 0) {
			result = content;
			return result;
		}

		start = 0;
		while (index >= 0) {
			if (index > start) {
				buffer.append(content.substring(start, index));
			}

			buffer.append(strTo);

			start = strFrom.length() + index;

			index = content.indexOf(strFrom, start);
		}

		if (start <= 0) {
			result = content;
			return result;
		}

		buffer.append(content.substring(start));

		result = buffer.toString();
		return result;
	}

	/**
	 * Like replaceAll, but only the first occurrence is replaced; the same empty-argument rule
	 * applies.
	 */
	public static String replaceFirst(String content, String strFrom, String strTo) {
		String result;

		if (((content == null) || (content.length() <= 0))
				|| ((strFrom == null) || (strFrom.length() <= 0)) || ((strTo == null) || (strTo.length() <= 0))) {
			Log.e("StrUtil", "Invalid param. str: " + content
							+ ", strFrom: " + strFrom + ", strTo: " + strTo);
			result = content;
			return result;
		}

		StringBuffer buffer = new StringBuffer(content.length()
						+ strTo.length() + 20);

		String text = content;
		int index = text.indexOf(strFrom);
		if (index >= 0) {
			buffer.append(text.substring(0, index)).append(strTo).append(
							text.substring(strFrom.length() + index));
			text = buffer.toString();
		}

		result = text;
		return result;
	}

	/**
	 * Encodes in UTF-8 form encoding, where a space becomes '+'. A failure is logged and the input
	 * is returned, as is a null or empty input.
	 */
	public static String urlEncode(String url) {
		String result;
		if (url != null && url.length() > 0) {
			try {
				result = URLEncoder.encode(url, "UTF-8");
			} catch (Exception e) {
				Log.e("StrUtil", "Exception ", e);

				result = url;
			}
		} else {
			return url;
		}

		return result;
	}

	/**
	 * Decodes UTF-8 form encoding; a malformed escape such as "%zz" makes URLDecoder throw, which
	 * is logged and the input returned as is.
	 */
	public static String urlDecode(String url) {
		String result;

		if (url != null && url.length() > 0) {
			try {
				result = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				Log.e("StrUtil", "Exception ", e);

				result = url;
			}
		} else {
			return url;
		}

		return result;
	}
}
