package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SimpleEncrypt {

	public static final String KEY = "";

	/**
	 * 异或加密字节数组
	 * @param bytes 原文本
	 * @return 加密后的文本
	 */
	public static byte[] encryptBytes(byte[] bytes) {
		return encryptBytes(bytes, null);
	}

	/**
	 * 异或加密字节数组
	 * @param bytes 原文本
	 * @param key 密钥
	 * @return 加密后的文本
	 */
	public static byte[] encryptBytes(byte[] bytes,String key) {
		try {
			if(key == null){
				key = KEY;
			}
			int keyIndex = 0;
			byte[] keyBytes = key.getBytes("");
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] ^= keyBytes[keyIndex];
				keyIndex++;
				if (keyIndex == keyBytes.length) {
					keyIndex = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 异或加密字符串
	 * @param source 原文本字符串
	 * @return 加密后的字符串
	 */
	public static String encryptStr(String source) {
		return encryptStr(source,null);
	}

	/**
	 * 异或加密字符串
	 * @param source 原文本字符串
	 * @param key 密钥
	 * @return 加密后的字符串
	 */
	public static String encryptStr(String source,String key) {
		if (key == null) {
			key = KEY;
		}
		char[] chars = source.toCharArray();
		char[] keys = key.toCharArray();
		int keyIndex = 0;
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= keys[keyIndex++];
			if (keyIndex == keys.length)
				keyIndex = 0;
		}
		return new String(chars);
	}

	/**
	 *异或加密文件
	 * @param file 要加密的文件
	 */
	public static void encryptFile(File file){
		encryptFile(file,null);
	}

	/**
	 *异或加密文件
	 * @param file 要加密的文件
	 * @param key 密钥
	 */
	public static void encryptFile(File file,String key){
		if(key == null){
			key = KEY;
		}
		byte[] keyBytes = new byte[key.length()];
		FileInputStream fis = null;
		RandomAccessFile raf = null;
		try {
			fis = new FileInputStream(file);
			int len = fis.read(keyBytes);
		    fis.close();
		    encryptBytes(keyBytes,key);
		    raf = new RandomAccessFile(file, "");
		    raf.write(keyBytes,0,len);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(raf!= null){
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
