/*
 * Converts between InputStream, byte arrays and Strings. The read helpers drain a stream either in
 * BUFFER_SIZE chunks or line by line. They catch I/O and encoding errors themselves and return a
 * partial, empty or null result instead of throwing, so callers must check what comes back.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class InputStreamUtils {

	/**
	 * Chunk size in bytes for each read call; it limits a single read, not the total amount read.
	 */
	static final int BUFFER_SIZE = 4096;

	/**
	 * 将输入流转换为String类型
	 *
	 * @param in
	 *            输入流
	 * @return 返回String类型
	 */
	public static String InputStreamTOString(InputStream in) {
		String contentStr = "";
		BufferedReader br = null;
		try {
			// Decodes as UTF-8 whatever the platform default charset is.
			br = new BufferedReader(new InputStreamReader(in, "utf-8"));
			StringBuilder contentBuilder = new StringBuilder();
			String line;
			// readLine strips line terminators and nothing is put back, so input "a\nb" comes back
			// as "ab".
			while ((line = br.readLine()) != null) {
				contentBuilder.append(line);
			}
			// Skipped on an I/O error, and the method then returns the initial "".
			contentStr = contentBuilder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the caller's stream as well as the reader, so the stream cannot be reused
			// after this call.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return contentStr;

	}

	/**
	 * 将输入流转换为指定字符集的String类型
	 *
	 * @param inputStream
	 *            输入流
	 * @param charsetName
	 *            String类型的字符集
	 * @return 返回指定字符集的String类型
	 */
	public static String InputStreamTOString(InputStream inputStream,
			String charsetName) {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Stays null if reading or decoding fails. Unlike the one-argument overload, this one
		// leaves the stream open.
		String resultString = null;
		byte[] buffer = new byte[BUFFER_SIZE];
		int length;
		try {
			while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			resultString = new String(outputStream.toByteArray(), charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * 从String转换为InputStream
	 *
	 * @param str
	 *            要获得字节的源字符串数据
	 * @return 输入流
	 */
	public static InputStream StringTOInputStream(String str) {
		InputStream input = null;
		try {
			// ISO-8859-1 encodes each character as exactly one byte, so the stream length equals
			// str.length().
			input = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * 将输入流转换为byte
	 *
	 * @param inputStream
	 *            输入流
	 * @return 返回byte
	 */
	public static byte[] InputStreamTOByte(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] bytes = new byte[BUFFER_SIZE];
		int len;
		try {
			while ((len = inputStream.read(bytes, 0, bytes.length)) != -1) {
				outputStream.write(bytes, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a read error the bytes gathered so far are still returned, so a failure looks like a
		// shorter result.
		return outputStream.toByteArray();
	}

	/**
	 * byte 转换为输入流
	 *
	 * @param data
	 *            byte数据
	 * @return 输入流
	 */
	public static InputStream byteTOInputStream(byte[] data) {
		return new ByteArrayInputStream(data);
	}

	/**
	 * byte 转换为String
	 *
	 * @param data
	 *            byte数据
	 * @return String
	 */
	public static String byteTOString(byte[] data) {
		String result = null;
		// Goes through the UTF-8 line reader, so line breaks in the data are dropped here as well.
		InputStream inputStream = byteTOInputStream(data);
		try {
			result = InputStreamTOString(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
