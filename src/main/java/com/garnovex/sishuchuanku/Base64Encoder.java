/*
 * Encodes bytes as Base64 text with the standard alphabet and = padding. It packs three input
 * bytes at a time into a 24-bit value, emits four 6-bit characters for each group, and then
 * handles a one- or two-byte tail.
 */
package com.garnovex.sishuchuanku;

public final class Base64Encoder {
	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(final byte[] data) {
		int start = 0;
		int len = data.length;
		StringBuffer buf = new StringBuffer(data.length * 3 / 2);
		int end = len - 3;

		int i = start;
		int lineCount = 0;
		while (i <= end) {
			// Masking with 0xff undoes sign extension, so the byte -1 contributes 255.
			int d = ((((int) data[i]) & 0x0ff) << 16)
					| ((((int) data[i + 1]) & 0x0ff) << 8)
					| (((int) data[i + 2]) & 0x0ff);

			buf.append(alphabet[(d >> 18) & 0x3f]);
			buf.append(alphabet[(d >> 12) & 0x3f]);
			buf.append(alphabet[(d >> 6) & 0x3f]);
			buf.append(alphabet[d & 0x3f]);

			i += 3;

			// After every 15 groups, that is 60 characters, a space is appended and the count
			// restarts.
			if (lineCount++ >= 14) {
				buf.append(" ");
				lineCount = 0;
			}
		}

		// Two leftover bytes give three characters and one =, so "Ma" becomes "TWE="; one leftover
		// byte gives two characters and ==. Empty input matches neither case and yields an empty
		// string.
		if (i == start + len - 2) {
			int d = ((((int) data[i]) & 0x0ff) << 16)
					| ((((int) data[i + 1]) & 255) << 8);

			buf.append(alphabet[(d >> 18) & 0x3f]);
			buf.append(alphabet[(d >> 12) & 0x3f]);
			buf.append(alphabet[(d >> 6) & 0x3f]);
			buf.append("=");
		} else if (i == start + len - 1) {
			int d = (((int) data[i]) & 0x0ff) << 16;

			buf.append(alphabet[(d >> 18) & 0x3f]);
			buf.append(alphabet[(d >> 12) & 0x3f]);
			buf.append("==");
		}

		return buf.toString();
	}
}
