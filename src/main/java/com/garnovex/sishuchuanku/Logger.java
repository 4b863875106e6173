/*
 * Wraps android.util.Log with a fixed tag and prefixes each message with the calling thread id and
 * the caller's file and line. Each level method checks the shared static level and builds the
 * prefix by walking the current stack trace. When no caller frame is found it falls back to the
 * bare message.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

/**
 * Logger class
 * 
 */
public final class Logger {
	/**
	 * Log level
	 */
	private static int level = Log.VERBOSE;

	/**
	 * Tag passed to every Log call; the no-argument constructor keeps this default.
	 */
	private String tag = "sishuchuanku";

	public Logger() {

	}

	public Logger(final String logTag) {
		tag = logTag;
	}

	/**
	 * Returns the first stack frame that is not native, not in Thread and not in Logger itself,
	 * which is the code that called the log method. The frame is formatted as [threadId:
	 * File.java:line].
	 */
	private String getCallerLocation() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		if (null != stack) {
			for (StackTraceElement elem : stack) {
				if (!elem.isNativeMethod()
						&& !elem.getClassName().equals(Thread.class.getName())
						&& !elem.getClassName().equals(
								this.getClass().getName())) {
					return "[" + Thread.currentThread().getId() + ": "
							+ elem.getFileName() + ":" + elem.getLineNumber()
							+ "]";
				}
			}
			return null;
		}
		return null;
	}

	public final void info(Object msg) {
		// Messages below level are dropped; with level at VERBOSE, all five methods log.
		if (level <= Log.INFO) {
			String logmsg = null;
			String location = getCallerLocation();
			if (null == location) {
				logmsg = msg.toString();
			} else {
				logmsg = location + " - " + msg;
			}

			Log.i(tag, logmsg);
		}
	}

	public final void verbose(Object msg) {
		if (level <= Log.VERBOSE) {
			String logmsg = null;
			String location = getCallerLocation();
			if (null == location) {
				logmsg = msg.toString();
			} else {
				logmsg = location + " - " + msg;
			}

			Log.v(tag, logmsg);
		}
	}

	public final void warn(Object msg) {
		if (level <= Log.WARN) {
			String logmsg = null;
			String location = getCallerLocation();
			if (null == location) {
				logmsg = msg.toString();
			} else {
				logmsg = location + " - " + msg;
			}

			Log.w(tag, logmsg);
		}
	}

	public final void error(Object msg) {
		if (level <= Log.ERROR) {
			String logmsg = null;
			String location = getCallerLocation();
			if (null == location) {
				logmsg = msg.toString();
			} else {
				logmsg = location + " - " + msg;
			}

			Log.e(tag, logmsg);
		}
	}

	public final void debug(Object msg) {
		if (level <= Log.DEBUG) {
			String logmsg = null;
			String location = getCallerLocation();
			if (null == location) {
				logmsg = msg.toString();
			} else {
				logmsg = location + " - " + msg;
			}

			Log.d(tag, logmsg);
		}
	}
}
