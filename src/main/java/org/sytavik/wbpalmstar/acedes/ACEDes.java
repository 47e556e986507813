package org.sytavik.wbpalmstar.acedes;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ACEDes {
    /*
     * encryptcj定制加密标识
     */
    private static boolean isEncryptcj = false;

    /**
     * Static and shared by every caller, so the last setContext call wins for all later reads.
     */
    private static Context mContext;

    /**
     * Used as a set: each listed file name is stored as both key and value, and entries are added
     * but never removed, so repeat calls keep earlier names.
     */
    private static HashMap mObfuscationMap = new HashMap();

    private static boolean isSpecifiedEncrypt = false;

    /*
     * 解密加密文件
     */
    public static String decrypt(String url, Context context, boolean isSync, String key) {
        // The fourth argument is not used as a decryption key: it arrives as urlPath and is
        // appended to the decoded text.
        return EncryptedResourceLoader.decryptResource(url, context, isSync, key);
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /*
     * 从访问XML中获取自定义加密的文件
     */
    public static void getObfuscationList() {
        InputStream inputStream = null;
        try {
            // If setContext was never called, mContext is null, and the resulting exception is
            // caught below, which leaves the map and flag unchanged.
            inputStream = mContext.getAssets().open("widget/obfuscation.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event;
            boolean done = false;
            while (!done) {
                event = parser.next();
                switch (event) {
                    case XmlPullParser.END_DOCUMENT :
                        done = true;
                        break;
                    case  XmlPullParser.START_TAG :
                        // Lower-casing lets tags such as File or FILE match as well.
                        String name = parser.getName().toLowerCase();
                        if("file".equals(name)){
                            String file = parser.nextText();
                            // nextText returns the element's text, so a file element holding a
                            // name such as index.html stores that name.
                            mObfuscationMap.put(file, file);
                        }
                    break;
                    default :
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The flag becomes true once any file element has been read, in this call or an earlier
        // one.
        if (mObfuscationMap.size() == 0) {
            isSpecifiedEncrypt = false;
        } else {
            isSpecifiedEncrypt = true;
        }
    }

    /*
     * 判断定制加密标识
     */
    public static boolean isEncryptcj() {
        return isEncryptcj;
    }

    public static void setEncryptcj(boolean encryptcj) {
        isEncryptcj = encryptcj;
    }

    /*
     * 判断是否加密
     */
    public static boolean isEncrypted(InputStream input) {
        if (input == null) {
            return false;
        }
        try {
			// Reading drains the stream and closes it, so the caller cannot reuse it after this
			// check.
			String fileStr = getStringFromInputStream(input);
            // Takes the last 17 characters; content shorter than that makes substring throw, and
            // the catch treats it as not encrypted.
            String tempFileStr = fileStr.substring(fileStr.length() - 17,fileStr.length());
            if (tempFileStr.equals("3G2WIN Safe Guard")) {
                return true;
            }
        } catch (Exception e) {
            // 内容过短，视为未加密
        }
        return false;
    }

    public static String getStringFromInputStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            // readLine drops line terminators, so the lines are joined with no breaks between
            // them.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /*
     * 判断是否需要加密，判断自定义XML
     */
    public static boolean isSpecifiedEncrypt() {
        return isSpecifiedEncrypt;
    }

    /**
     * 转码方法
     */
    public static String htmlDecode(byte[] son, String key) {
        // Decoding is done entirely by DESUtility.decode with the given bytes and key.
        return DESUtility.decode(son, key);
    }

}
