/*
 * Renders bytes as upper-case hex text.
 */
package com.peldatra.utils;

public class StringUtils {

	/**
	 * Two hex digits a byte, joined by separator: [0x52, 0x00] with "" gives "5200".
	 */
	public static String toHexString(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// & 0xFF turns a negative byte such as -1 into 255, printed as FF.
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}
}
