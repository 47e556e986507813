/*
 * Static helpers for a network check, MD5 hex digests of several input kinds, a verify code built
 * on those digests, widget lookup and a device-bound soft token. Every digest overload ends in
 * MessageDigest and toHexString, so each yields 32 lowercase hex characters or null. The soft
 * token path gathers a MAC address, device id, CPU serial and a transformed app key. It hashes
 * them together once and stores the result in shared preferences, so later calls return the stored
 * value.
 */
package org.sytavik.wbpalmstar.plugin.ueximex;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.ueximex.util.CloseUtils;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class IMUtility {
    private static final String TAG = "IMUtility";

    /**
     * Returns true only when a connectivity service exists, reports an active network, and that
     * network is connected. Any missing piece gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null){
                return false;
            } else {
                if (info.isConnected()){
                    return true;
                } else {
                    return false;
                }
            }
        }

    }

    /**
     * Hashes appId:appKey:time and returns the hex digest, a semicolon, then the same time. For
     * appId "a", appKey "k" and time 5, the hashed text is "a:k:5" and the result is that digest
     * followed by ";5".
     */
    public static String getAppVerifyCode(String appId, String appKey, long time){
        StringBuilder sb = new StringBuilder();
        sb.append(appId);
        sb.append(":");
        sb.append(appKey);
        sb.append(":");
        sb.append(time);
        String md5Code = getMD5Code(sb.toString());
        sb.delete(0, sb.length());
        sb.append(md5Code);
        sb.append(";");
        sb.append(time);
        return sb.toString();
    }

    /**
     * Returns null when the file cannot be opened or read. The stream is closed here in finally,
     * since the stream overload leaves closing to its caller.
     */
    public static String getMD5Code(File file) {
        String result = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            result = getMD5Code(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The digest covers the compressed bytes, not the raw pixels: PNG when the bitmap has alpha
     * and JPEG at quality 100 otherwise. Any throwable yields null.
     */
    public static String getMD5Code(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 100, baos);
            result = getMD5Code(baos.toByteArray());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(baos);
        }
        return result;
    }

    /**
     * Reads in 1024-byte chunks until read returns zero or less, and does not close the stream.
     */
    public static String getMD5Code(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            while ((len = in.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, len);
            }
            return toHexString(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null string hashes like the empty string. getBytes uses the platform default charset.
     */
    public static String getMD5Code(String chars) {
        if (chars == null) {
            chars = "";
        }
        return getMD5Code(chars.getBytes());
    }

    /**
     * Null elements count as empty strings, and all elements feed one digest in order with no
     * separator. A null or empty array returns null.
     */
    public static String getMD5Code(String[] charsArray) {
        if (charsArray == null || charsArray.length == 0) {
            return null;
        }
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            for (String chars : charsArray) {
                if (chars == null) {
                    chars = "";
                }
                messagedigest.update(chars.getBytes());
            }
            return toHexString(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMD5Code(byte[] bytes) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            messagedigest.update(bytes);
            return toHexString(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Masks each byte to 0..255 and left-pads values under 16, so every byte becomes two lowercase
     * hex digits. For example, byte -1 becomes 255 and prints "ff", and byte 10 prints "0a".
     */
    public static String toHexString(byte[] bs) {
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < bs.length; i++) {
            int value = (bs[i] & 0xFF);
            if (value < 16) {
                stringbuffer.append("0");
            }
            stringbuffer.append(Integer.toHexString(value));
        }
        return stringbuffer.toString();
    }


    public static String getSoftToken(Context mContext) {
        String deviceId = "";
        String appKey = EUExUtil.getString("appkey");
        String app = null;
        String cpu = "";
        String mac = "";
        SharedPreferences preferences = mContext.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        // Once stored, the cached token is returned as is, so later changes to its inputs never
        // alter it.
        String softToken = preferences.getString("softToken", null);
        if (softToken != null) {
            return softToken;
        }
        // All collection steps share one try. A failure keeps the values set so far and leaves the
        // rest at their defaults, with app staying null, and the array digest then hashes those
        // nulls as empty strings.
        try {
            mac = getMacAddress(mContext);
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int checkSelfPermission= ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            if (checkSelfPermission== PackageManager.PERMISSION_GRANTED)
                deviceId = telephonyManager.getDeviceId();

            cpu = getCPUSerial();
            app = decodeStr(appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "mac : " + mac + " deviceId : " + deviceId + " cpu : " + cpu);
        softToken = getMD5Code(new String[]{mac, deviceId, cpu, app});
        // Null only when MD5 is unavailable, since the array always has four elements. In that
        // case nothing is cached.
        if (softToken == null) {
            return null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("softToken", softToken);
        editor.apply();
        return softToken;
    }

    /**
     * Looks up "accessToken_" plus the given id in the accessToken preferences. Returns "" when
     * the key is absent or the lookup throws.
     */
    public static String getAccessTokenByAppId(Context context, String msgAppId) {
        String token = "";
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "accessToken", Context.MODE_PRIVATE);
            token = preferences.getString("accessToken_" + msgAppId, "");
        } catch (Exception e) {
            LogUtils.oe("getAccessTokenByAppId failed" , e);
        }
        return token;
    }


    /**
     * Tries three sources in order: the sysfs wlan0 file on API 23 and later, then WifiManager
     * with errors ignored, then a shell cat of that file. The last step runs only when mac is
     * still null, and it returns "" rather than null on failure.
     */
    private static String getMacAddress(Context context) {
        String mac = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String str = readFileContent("/sys/class/net/wlan0/address").trim();
            if (!TextUtils.isEmpty(str)) {
                mac = str;
                return mac;
            }
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            mac = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }

        if (mac == null) {
            return getMac();
        }
        return mac;
    }

    /**
     * Performs a single read of at most 8192 bytes, decoded as UTF-8. Returns "" when the file is
     * missing, empty or unreadable, so callers may trim the result without a null check.
     */
    private static String readFileContent(String filePath) {
        String content = "";
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream is = new FileInputStream(filePath);
                byte[] buffer = new byte[8192];
                int read = is.read(buffer);
                if (read > 0) {
                    content = new String(buffer, 0, read, "utf-8");
                }
                is.close();
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }
    }

    /**
     * Returns the trimmed text after the first colon of the first cpuinfo line containing Serial.
     * If there is no such line or reading fails, the preset default string is returned; the
     * process is destroyed in finally.
     */
    private static String getCPUSerial() {
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    if (str.indexOf("Serial") > -1) {
                        strCPU = str.substring(str.indexOf(":") + 1, str.length());
                        cpuAddress = strCPU.trim();
                        break;
                    }
                }
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }
        return cpuAddress;
    }

    /**
     * Returns the first line of the command output, trimmed, or "" when there is none or reading
     * fails.
     */
    private static String getMac() {
        String str = "";
        String macSerial = "";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }

    /**
     * Keeps the current widget when its type is 0. Otherwise it switches to the root widget when
     * the index URL contains "/widget/plugin/" or the type is 3.
     */
    public static WWidgetData getWidgetData(EBrowserView eBrowserView) {
        WWidgetData mwgtData;
        mwgtData = eBrowserView.getCurrentWidget();
        LogUtils.i(TAG, "widget type : " + mwgtData.m_wgtType);
        if (mwgtData.m_wgtType != 0) {
            Log.i("uexIM", "widgetData indexUrl: " + mwgtData.m_indexUrl);
            if (mwgtData.m_indexUrl.contains("/widget/plugin/") || mwgtData.m_wgtType == 3) {
                mwgtData = eBrowserView.getRootWidget();
            }
        }
        return mwgtData;
    }

    /**
     * Removes dashes, reverses the characters and inserts a dash before reversed positions 8, 12,
     * 16 and 20, so a 32-character input regroups as 8-4-4-4-12. Lowercase a to f and digits are
     * then swapped through the two tables by their offset, and other characters pass through
     * unchanged. A null argument throws, which getSoftToken catches.
     */
    private static String decodeStr(String str) {
        char[] hexs = {'d', 'b', 'e', 'a', 'f', 'c'};
        char[] revs = {'2', '4', '0', '9', '7', '1', '5', '8', '3', '6'};
        str = str.replace("-", "");
        String result = "";
        int c;
        for (c = 0; c < str.length(); c++) {
            if (c == 8 || c == 12 || c == 16 || c == 20) {
                result = result + "-";
            }
            result = result + str.charAt(str.length() - c - 1);
        }
        String v = "";

        for (c = 0; c < result.length(); c++) {
            int s = (int) result.charAt(c);
            if (s >= 97 && s <= 102) {
                s -= 97;
                s = hexs[s];
            } else if (s >= 48 && s <= 57) {
                s -= 48;
                s = revs[s];
            }
            v += (char) s;
        }
        return v;
    }
}
