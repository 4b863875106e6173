/*
 * Hands out one shared Logger tagged sishuchuanku, created when the class is loaded.
 */
package com.garnovex.sishuchuanku;

public final class LoggerFactory {
	private static final Logger logger = new Logger("sishuchuanku");

	public static Logger getLogger() {
		return logger;
	}
}
