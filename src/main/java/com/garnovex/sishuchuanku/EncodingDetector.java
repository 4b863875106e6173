package com.garnovex.sishuchuanku;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Guesses the charset of a chapter file or an imported txt from its first 8 KB.
 */
public final class EncodingDetector {

	private static final int SAMPLE_SIZE = 1024 * 8;

	/**
	 * A byte order mark decides. Otherwise the sample is UTF-8 when it decodes strictly as UTF-8
	 * (a sequence cut off at the end of the sample is allowed), and GBK when it does not. Null
	 * means the file could not be read.
	 */
	public static String detectEncoding(String filePath) {
		byte[] sample = new byte[SAMPLE_SIZE];
		int length = 0;
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			int n;
			while (length < SAMPLE_SIZE && (n = is.read(sample, length, SAMPLE_SIZE - length)) > 0) {
				length += n;
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		if (length >= 3 && (sample[0] & 0xFF) == 0xEF && (sample[1] & 0xFF) == 0xBB && (sample[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (length >= 2 && (sample[0] & 0xFF) == 0xFF && (sample[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (length >= 2 && (sample[0] & 0xFF) == 0xFE && (sample[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}

		CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		CharBuffer out = CharBuffer.allocate(length + 1);
		// endOfInput false: an incomplete sequence at the end is left over, not reported.
		if (decoder.decode(ByteBuffer.wrap(sample, 0, length), out, false).isError()) {
			return "GBK";
		}
		return "UTF-8";
	}
}
