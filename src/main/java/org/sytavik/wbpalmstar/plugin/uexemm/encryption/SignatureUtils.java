package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

public class SignatureUtils {

	// default signature md5
	private static final String DEFAULT_SIGN_MD5 = "";

	/** 判断签名是否正确 */
	public static boolean isSignatureCorrect(Context ctx) {
		// 如果是默认签名，表示没有更换签名
		return DEFAULT_SIGN_MD5.equalsIgnoreCase(getCurrentAppSignMD5(ctx));
	}

	/**
	 * 获取当前app的签名 MD5值
	 */
	private static String getCurrentAppSignMD5(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] sigs = pkgInfo.signatures;
			byte[] data = sigs[0].toByteArray();
			return getMD5Code(data).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 获取签名和包名MD5值，此MD5作为当前app的唯一标识 */
	public static String getCurrentAppIdentifier(Context ctx) {
		String curMD5 = getCurrentAppSignMD5(ctx);
		String curPkg = ctx.getPackageName();
		LogUtils.logDebugO("Cur Sign MD5:" + curMD5);
		LogUtils.logDebugO("Cur Pkg:" + curPkg);
		return getMD5Code((curMD5 + curPkg).getBytes());
	}

	private static String getMD5Code(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("");
			md5.reset();
			md5.update(data);
			byte[] sign = md5.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < sign.length; i++) {
				int v = sign[i] & 0xFF;
				if (v < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

}
