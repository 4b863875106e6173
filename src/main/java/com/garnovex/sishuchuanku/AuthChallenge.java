/*
 * Picks one authentication challenge out of a WWW-Authenticate header value and reads its quoted
 * parameters. parse scans the raw header for the scheme keywords outside double quotes, prefers a
 * Digest section over a Basic one, and wraps the chosen section. getType, getRealm, getNonce and
 * getOpaque then search only that section's text. The constructor is private, so every instance
 * holds a substring produced by parse and its header is never null.
 */
package com.garnovex.sishuchuanku;

/**
 * WWW-Authenticate 头的内容
 */
public final class AuthChallenge {
	/** Basic 验证 */
	public static final int AUTHENTICATION_TYPE_BASIC = 1;
	/** Digest 验证 */
	public static final int AUTHENTICATION_TYPE_DIGEST = 2;

	/** Header body */
	private String header;

	/**
	 * 构造函数
	 * 
	 * @param header
	 *            WWW-Authenticate 头的内容
	 */
	private AuthChallenge(final String header) {
		this.header = header;
	}

	/**
	 * 取得验证信息
	 * 
	 * @param authChallenge
	 *            WWW-Authenticate 头的内容
	 * @return 验证信息
	 */
	public static AuthChallenge parse(final String authChallenge) {
		// Parse whole authenticate headers
		if (null == authChallenge) {
			return null;
		}

		// At most 256 keyword offsets are recorded; once the array is full the scan stops and any
		// later keywords are ignored.
		final int MAX_SECTIONS = 256;
		int[] sections = new int[MAX_SECTIONS];
		int sectionCount = 0;
		int length = authChallenge.length();

		// Each double quote toggles this flag, so a scheme name that appears inside a quoted
		// parameter value is not taken as a section start.
		boolean inquotes = false;
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (sectionCount >= MAX_SECTIONS) {
					break;
				} else if (authChallenge.charAt(i) == '\"') {
					inquotes = !inquotes;
				} else if (inquotes) {
					continue;
				} else {
					if (authChallenge.startsWith("Basic", i)) {
						sections[sectionCount] = i;
						sectionCount++;
					} else if (authChallenge.startsWith(
							"Digest", i)) {
						sections[sectionCount] = i;
						sectionCount++;
					}
				}
			}
		}

		// Prefer the Digest challenge.
		if (sectionCount > 0) {
			// A section runs from its keyword to the next recorded keyword or to the end of the
			// string. For Basic realm="a", Digest realm="b" the offsets are 0 and 17, and the
			// Digest section from 17 to the end is chosen even though Basic comes first.
			for (int i = 0; i < sectionCount; i++) {
				if (authChallenge.startsWith("Digest",
						sections[i])) {
					String s = null;
					if (i + 1 < sectionCount) {
						s = authChallenge.substring(sections[i],
								sections[i + 1]);
					} else {
						s = authChallenge.substring(sections[i], length);
					}
					return new AuthChallenge(s);
				}
			}
			// Reached only when no Digest section was recorded; the first Basic section is used.
			for (int i = 0; i < sectionCount; i++) {
				if (authChallenge.startsWith("Basic",
						sections[i])) {
					String s = null;
					if (i + 1 < sectionCount) {
						s = authChallenge.substring(sections[i],
								sections[i + 1]);
					} else {
						s = authChallenge.substring(sections[i], length);
					}
					return new AuthChallenge(s);
				}
			}
		}
		// An empty header, or one with no recorded keyword, gives null just as null input does.
		return null;
	}

	/**
	 * 取得验证类型
	 * 
	 * @return 验证类型（1：Basic，2：Digest，0：未知）
	 */
	public final int getType() {
		// Basic is tested first, and the search covers the whole section text, quoted values
		// included.
		return (-1 != header.indexOf("Basic"))
				? AUTHENTICATION_TYPE_BASIC
				: ((-1 != header.indexOf("Digest"))
						? AUTHENTICATION_TYPE_DIGEST
						: 0);
	}

	/**
	 * 取得领域值
	 * 
	 * @return 领域值
	 */
	public final String getRealm() {
		// 7 is the length of realm=" so the value starts right after the opening quote and ends at
		// the next quote; realm="x" yields x.
		int start = header.indexOf("realm=\"");
		String s = header.substring(start + 7);
		int end = s.indexOf("\"");
		return s.substring(0, end);
	}

	/**
	 * 取得随机数
	 * 
	 * @return 随机数
	 */
	public final String getNonce() {
		int start = header.indexOf("nonce=\"");
		String s = header.substring(start + 7);
		int end = s.indexOf("\"");
		return s.substring(0, end);
	}

	/**
	 * 取得opaque值
	 * 
	 * @return opaque值
	 */
	public final String getOpaque() {
		// 8 is the length of opaque=" including its quote.
		int start = header.indexOf("opaque=\"");
		String s = header.substring(start + 8);
		int end = s.indexOf("\"");
		return s.substring(0, end);
	}
}
