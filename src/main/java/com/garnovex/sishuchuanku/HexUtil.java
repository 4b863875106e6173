package com.garnovex.sishuchuanku;

public final class HexUtil {

	// decodes a hex string ("0a1B..") into bytes; null on odd length or a non-hex character
	public static byte[] dehex(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] buffer = new byte[hex.length() / 2];
		for (int i = 0; i < buffer.length; ++i) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			buffer[i] = (byte) ((hi << 4) | lo);
		}
		return buffer;
	}
}
