/*
 * Static helpers for UI colour and width values, time stamps, numeric string comparison and size
 * text. getCurrentTime and isExpired share one static date format.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class FormatUtils {
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("");

	/**
	 * Shifts the value by 55, clamps it to 0..255 and returns 255 minus that in the top byte: 100
	 * gives 100<<24, -100 gives 255<<24 and 300 gives 0.
	 */
	public static int clampToAlpha(int value) {
		value += 55;
		value = (value < 0 ? 0 : (value > 255 ? 255 : value));
		int alpha = value;
		alpha = 255 - alpha;
		alpha = alpha << 24;
		return alpha;
	}

	public static int getProgressBarWidth(Context con) {
		int width = DownloadProgressListener.getScreenWidth(con, false);
		float density = DownloadProgressListener.getDensity(con);
		// Subtracts 66 density-scaled units from the screen width; at density 2.0 that is 132
		// pixels.
		return (width - (int) (66 * density));
	}

	public static String getCurrentTime() {
		return dateFormat.format(Calendar.getInstance().getTime());
	}

	public static boolean isDifferent(float a, float b) {
		// 避免判断出现微小差距
		return Math.abs(a - b) > 1.01;
	}

	/**
	 * Null or empty updateTime counts as expired. Otherwise the stamp is parsed with the shared
	 * format and is expired when it lies 8 hours (28,800,000 ms) or more away in either direction.
	 * A parse failure propagates as ParseException.
	 */
	public static boolean isExpired(int errorCode, String updateTime)
			throws ParseException {
		boolean result = true;
		if (updateTime != null && updateTime.length() > 0) {
			long create = dateFormat.parse(updateTime).getTime();
			long current = System.currentTimeMillis();
			result = Math.abs(current - create) >= 1000 * 60 * 60 * 8;
		}

		return result;
	}

	/**
	 * 数值比较<br>
	 * 
	 * @param str1
	 *            字符串1
	 * @param str2
	 *            字符串2
	 * @return true：当str1小于str2， 否则返回false
	 */
	public static boolean isNumericLess(String str1, String str2) {
		// Compares only when str2 has at least two characters, so ("5", "9") returns false while
		// ("5", "10") returns true. Non-numeric text throws NumberFormatException.
		if (str2 != null && str2.length() >= 2) {
			if (str1 != null && str2 != null) {
				long index1 = Long.parseLong(str1);
				long index2 = Long.parseLong(str2);
				return index1 < index2;
			}
		}
		return false;
	}
	
	public static String formatSize(int length) {
		String sizeStr = "";
		// Below 1024 the value is divided by 1000, so 512 becomes "0.512". Larger values give
		// whole kilobytes or megabytes with one truncated decimal digit, so 1536 becomes "1.5" and
		// 3,670,016 becomes "3.5", with no unit appended.
		if (length < 1024) {
			sizeStr = (length * 1.0 / 1000) + "";
		} else if (length / 1024 < 1024) {
			sizeStr = length / 1024 + "." + length % 1024 * 10 / 1024 + "";
		} else {
			sizeStr = (length / 1024) / 1024 + "." + length % (1024 * 1024) / 1024 * 10 / 1024 + "";
		}
		return sizeStr;
	}

}
