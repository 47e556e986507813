/*
 * Reports network state through ConnectivityManager. getNetName maps the active, available
 * connection to "WIFI", "GPRS", "3G" or "4G". It returns null for anything else: no context, no
 * network, another connection type, an unlisted radio type or a missing permission.
 * isNetworkAvailable trusts the active NetworkInfo when there is one. Only without one does it
 * probe with a real HTTP GET, which does network I/O on the calling thread.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;

/**
 *  检查网络
 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/> 权限
 */
public class NetworkUtils {

    public static String getNetName(Context context){
        // A null context gives null instead of throwing.
        if(context == null){
            return null;
        }
        String netName = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Only an available network is classified; otherwise netName stays null.
                if (info != null && info.isAvailable()) {
                    // Connection types other than Wi-Fi and mobile match no case and return null.
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            netName = "WIFI";
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                            // Radio types are grouped here: 2G families map to "GPRS",
                            // CDMA-EVDO/HSPA/UMTS families to "3G" and LTE alone to "4G".
                            switch(telephonyManager.getNetworkType()){
                                case TelephonyManager.NETWORK_TYPE_1xRTT://1x无线传输技术（CDMA网络下）
                                case TelephonyManager.NETWORK_TYPE_CDMA://CDMA（码分多址），一种FDMA在ANSI的技术
                                case TelephonyManager.NETWORK_TYPE_IDEN://集成调度电话网（iDEN），一种由摩托罗拉专有的2G网络技术
                                case TelephonyManager.NETWORK_TYPE_GPRS://通用分组无线服务（GPRS），一个2G1/4，2G与3G的过渡技术
                                case TelephonyManager.NETWORK_TYPE_EDGE://增强型GPRS（EDGE），一个2G3/4的技术
                                    netName = "GPRS";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_0://电信CDMA的 Evolution-Data Optimized (or Evolution-Data Only)，一个3G的技术
                                case TelephonyManager.NETWORK_TYPE_EVDO_A://电信CDMA的 Evolution-Data Optimized (or Evolution-Data Only)，一个3G的技术
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSDPA://高速下行数据包接入（HSDPA远高2G的8-10Mbps的速度），一个3G3/4的技术
                                case TelephonyManager.NETWORK_TYPE_HSPA://高速数据接入（HSPA），一个3G3/4的技术
                                case TelephonyManager.NETWORK_TYPE_HSUPA://高速上行链路分组接入（HSUPA），3G技术
                                case TelephonyManager.NETWORK_TYPE_UMTS://通用移动通讯系统（UMTS），一个3G技术
                                case TelephonyManager.NETWORK_TYPE_EHRPD://HRPD的演进，一个3G的技术
                                case TelephonyManager.NETWORK_TYPE_HSPAP://HSPA +（HSPAP），一个3G技术
                                    netName = "3G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE://长期演进（LET），一个4G3/4的技术
                                    netName = "4G";
                                    break;
                                // Unknown and unlisted radio types leave netName null.
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN://未知网络
                                default:
                                    break;
                            }
                            break;
                    }
                }
            }
        } catch (SecurityException e) {}
        return netName;
    }
    /**
     * 检测网络是否连接
     * 无法获取网络信息时，采取主动请求来判断
     *
     * @param context
     * @return true表示开启
     */
    public static boolean isNetworkAvailable(Context context) {
        // Requires a non-null context; unlike getNetName, there is no null check here.
        ConnectivityManager manager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // A missing active network triggers a live probe instead of being taken as offline.
        if(activeNetwork == null){//无法获取网络信息时，主动检测
            return isNetWork(context);
        }else {
            // isConnected is stricter than the isAvailable check in getNetName, because a network
            // can be available without being connected yet.
            return activeNetwork.isConnected();
        }
    }


    /**
     * 检测网络是否连接<BR>
     *
     * @return true 可以连接，false 不可以连接
     */
    private static boolean isNetWork(Context mContext) {
        boolean isConnected = false;
        // 打开URL连接
        String url = "http://www.baidu.com";
        // Opens the probe connection through the shared helper, passing 60*1000, that is 60000 ms.
        HttpURLConnection con = EMMHttpURLConnection.getHttpURLConnection(mContext,url,60*1000,false);
        int state = -1;

        try {

            con.addRequestProperty("Accept", "*/*");
            con.setRequestMethod("GET");
            con.connect();

            state = con.getResponseCode();

            // Only a 200 response counts as connected; redirects and error codes give false.
            if (HttpURLConnection.HTTP_OK == state) {
                isConnected = true;
            }

        } catch (MalformedURLException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // disconnect runs in finally, so the connection is released on every path.
            try {
                con.disconnect();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return isConnected;
    }
}
