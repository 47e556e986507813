/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

/**
 * 进行十六进制的转换
 */

public class HexConverter {

	private final static String hexStr = "0123456789ABCDEF";

	/**
	 * Example: "4F" gives (4 << 4) | 15 = 0x4F. An odd trailing character is ignored. Lowercase
	 * and non-hex characters give indexOf -1, which corrupts that byte.
	 */
	public static byte[] hexStringToBinary(String hex) {
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		char[] chs = new char[2];
		for (int i = 0; i < len; i++) {
			hex.getChars(2 * i, 2 * i + 2, chs, 0);
			result[i] = (byte) (hexStr.indexOf(chs[0]) << 4 | hexStr
					.indexOf(chs[1]));
		}
		return result;
	}

	public static String binaryToHexString(byte[] bs) {
		String result = "";
		String hexBit;
		for (int i = 0; i < bs.length; i++) {
			// Masking works on the int value, so a negative byte such as -1 becomes "FF". An empty
			// array yields "".
			hexBit = "" + hexStr.charAt((bs[i] & 0xF0) >> 4)
					+ hexStr.charAt(bs[i] & 0x0F);
			result += hexBit;
		}
		return result;
	}

}
