/*
 * Reads an encrypted resource from assets, the SD card, the data directory, an absolute path or an
 * http URL, then decodes it with DESUtility using a key derived from the resource path.
 * decryptResource handles page loading and returns either decoded text or a path or null,
 * depending on the case. interceptAssetRequest serves asset requests to a WebView and decodes only
 * css and js files. It runs only when ACEDes has its custom-encryption flag and Context set.
 * deriveKey reverses a string, regroups it with dashes and substitutes its hex characters.
 */
package org.sytavik.wbpalmstar.acedes;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * 
 * 加密资源加载器
 * 
 */
public final class EncryptedResourceLoader {

    /**
     * 加密资源解密方法 scheme列表: file:///res/、file:///android_asset/ assets 文件，
     * file:///sdcard/ sdcard 文件，file:///data/ data 目录文件，/ 绝对路径文件，http:// 网络资源
     */
    public static String decryptResource(String iFilePath,
            Context context, boolean isSyn, String urlPath) {
        // Null or empty input gives null; a missing data-directory file also gives null, while
        // most other failures return the input path unchanged.
        if (iFilePath == null) {
            return null;
        }
        if (iFilePath.length() == 0) {
            return null;
        }
        byte[] encryptData = null;
        if ((iFilePath.startsWith("file:///res/") 
        		|| iFilePath.startsWith("file:///android_asset/")) && context != null) {
            // assets目录下资源
            InputStream is = null;
            int schemeOffset;
            
        	if (iFilePath.startsWith("file:///res/")) {
        		schemeOffset = 12;
        	} else {
        		schemeOffset = 22;
        	}
            
            try {
                is = context.getAssets().open(
                        iFilePath.substring(schemeOffset));
                // The amount read is set by what is.available() reports for the open asset.
                encryptData = DESUtility.readBytes(is, is.available());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (iFilePath.startsWith("file:///sdcard/")) {
            // sdcard上文件
            String path = iFilePath.substring(15);
            // If no SD card path is found, encryptData stays null and the input path is returned
            // further down.
            String sdcardPath = DESUtility.getSdCardPath();
            if (null != sdcardPath) {
                String tmpPath = sdcardPath + "/" + path;
                File f = new File(tmpPath);
                if (f.exists()) {
                	encryptData = readFile(f);
                } else {
                    // A missing SD card file returns the original path rather than null.
                    return iFilePath;
                }
            }
        } else if (iFilePath.startsWith("file:///data/")) {
        	// data目录下文件
            if(!isSyn){
                // When isSyn is true or context is null, the file is not read and the path falls
                // through to be returned unchanged.
                if (context != null) {
                	File file = new File(iFilePath.substring(7));
                    if (file.exists()) {
                    	encryptData =  readFile(file);
                    } else {
                        // Unlike the SD card and absolute-path branches, a missing data file
                        // yields null.
                        return null;
                    }
                }
            }
        } else if (iFilePath.startsWith("/")) {
            // 绝对路径下文件
            File file = new File(iFilePath);
            if (file.exists()) {
            	encryptData = readFile(file);
            } else {
                return iFilePath;
            }
        } else if (iFilePath.startsWith("http://")) {
        	// 网络资源
        	encryptData = EncryptedResourceLoader.downloadUrl(iFilePath);
        }
        
        // Unrecognised schemes such as https, read errors and non-200 downloads all end here and
        // return the input path.
        if (null == encryptData) {
            return iFilePath;
        }
        
        String ret = null;
        // The key is taken from the full input path, so the same bytes under another path get
        // another key.
        ret = DESUtility.decode(encryptData, DESUtility.getKey(iFilePath));
        
        StringBuffer cmd = new StringBuffer(ret);
        // urlPath is appended after the decoded text, as in "decoded" + "?a=1".
        if(null != urlPath && urlPath.length() > 0){
            cmd.append(urlPath);
        }
        return cmd.toString();
    }

	private static byte[] readFile(File file) {
        byte[] fileData = null;

        InputStream is = null;
        try {
			is = new FileInputStream(file);
			// Returns null when the file cannot be opened or read; the stream is closed in every
			// case.
			fileData = DESUtility.readBytes(is, is.available());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            if (is != null) {
                try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
        return fileData;
	}

    /**
     * 
     *  解密assets目录下文件
     */
    public static WebResourceResponse interceptAssetRequest(String url){
		// Returning null lets the WebView load the URL normally while custom encryption is off.
		if(!ACEDes.isEncryptcj()){
			return null;
		}
		
        WebResourceResponse response = null;
		if(url.startsWith("contents:///android_asset/")){
			int beginIndex = "contents:///android_asset/".length();
			String assetPath = url.substring(beginIndex);
			String newPath = "";
			// Everything after the last question mark is dropped, so "a/b.html?x=1" opens the
			// asset "a/b.html".
			if(assetPath.contains("?")){
				int questIndex = assetPath.lastIndexOf("?");
				newPath = assetPath.substring(0, questIndex);
			}else {
				newPath = assetPath;
			}
			try {
				InputStream is = ACEDes.getContext().getAssets().open(newPath);
				// The suffix test uses the full url, so "app.js?v=2" does not match and is served
				// as raw bytes.
				if(url.endsWith(".css") || url.endsWith(".js")){
					byte[] encryptData = null;
					try {
						encryptData = DESUtility.readBytes(is, is.available());
					} finally {
						is.close();
					}
					// The decoded text becomes the response body, with its declared encoding set
					// to UTF-8.
					String ret = DESUtility.decode(encryptData, DESUtility.getKey(url));
					ByteArrayInputStream bais = new ByteArrayInputStream(ret.getBytes());
					if(url.endsWith(".css")){
                        response = new WebResourceResponse("text/css", "UTF-8", bais);
					}else if(url.endsWith(".js")){
						response = new WebResourceResponse("text/js", "UTF-8", bais);
					}
				}else {
					// Other assets are passed through with no MIME type, and the open stream goes
					// to the WebView without being closed here.
					response = new WebResourceResponse(null, "UTF-8", is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return response;
	}
    
	// 下载网页
	private static byte[] downloadUrl(String urlStr) {
		byte[] data = null;
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			// Only connecting is limited, to 5000 ms; no read timeout is set.
			conn.setConnectTimeout(5000);
			// Any status other than 200 leaves data null, so decryptResource returns the URL
			// itself.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				conn.connect();
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				data = baos.toByteArray();
				is.close();
				baos.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
        return data;
	}

	/*
     * 去除破折号后整体倒序，并在第8、12、16、20位前重新插入破折号，再按翻转表替换字符：
     * 数字显示字符翻转表：{2,4,0,9,7,1,5,8,3,6} 字母显示字符翻转表：{d,b,e,a,f,c}
     */
	public static String deriveKey(String iBaseString) {
        // Index 0 to 5 stand for 'a' to 'f', so 'a' becomes 'd', 'b' stays 'b' and 'c' becomes
        // 'e'.
        char[] char_array =  {
                'd', 'b', 'e', 'a', 'f', 'c'
        };/* 'a'-'f'所对应的数据 */
        char[] number_array =  {
                '2', '4', '0', '9', '7', '1', '5', '8', '3', '6'
        };/* '0'-'9'所对应的数据 */
        String tempDeriveKey = "";
        String dkey = "";
        String ori_string = "";
        /* 去除传进来的 Derive Base String 字符串中的破折号 */
        for (int i = 0; i < iBaseString.length(); i++) {
            char tmp = iBaseString.charAt(i);
            if (tmp != '-') {
                ori_string += iBaseString.charAt(i);
            }
        }
        /* ori_string 已经成功去除破折号 */
        
        /***** 先进行 seg1 运算 *****/
        for (int i = 0; i < ori_string.length(); i++) {
            // Dashes go in before reversed positions 8, 12, 16 and 20, so a 32-character input
            // comes out grouped 8-4-4-4-12.
            if (i == 8 || i == 12 || i == 16 || i == 20) {
                tempDeriveKey += "-";
            }
            /* 将传来的字符串倒序排列 */
            tempDeriveKey += ori_string.charAt((ori_string.length() - i - 1));
        }
        /*
         * 此时，tempDeriveKey 已经是将传来的字符串倒序并重新插入破折号后的结果
         */
        int temp = 0;
        // Only lower-case a to f and digits are substituted; dashes and any other characters pass
        // through. For example, "0123456789" reverses to "98765432-10" and maps to "63851790-42".
        for (int i = 0; i < tempDeriveKey.length(); i++) {
            temp = tempDeriveKey.charAt(i);
            if (temp >= 97 && temp <= 102) {/* 关于字母的ASCII码区间 */
                temp = char_array[temp - 97]; // 字符映射,如：字符a（97）被映射为字符d（100）
            } else if (temp >= 48 && temp <= 57) {/* 关于数字的ASCII码区间 */
                temp = number_array[temp - 48];
            }
            dkey += (char) temp; // 经 (char) 转换后，将字符值追加到 dkey
        }
        return dkey;
    }
}
