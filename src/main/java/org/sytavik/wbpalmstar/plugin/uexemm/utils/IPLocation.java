/*
 * Resolves the device's approximate address from its public IP on a background thread and stores
 * it as the report address for an app. getIPLocation picks the provider. A non-empty AK in the EMM
 * config selects the keyed service; otherwise the keyless public endpoint is used. Each worker
 * sends one GET and parses the JSON reply into a "country,region,city" string. It passes that
 * string to EMMUtils.setReportAddress, and any failure is swallowed, so that call stores no
 * address.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;

/**
 * @Description: 通过ip获取地址工具类
 */

public class IPLocation {

    /**
     * 百度IP解析URL
     */
    private static final String BAIDU_IP_LOCATION_URL = "http://api.map.baidu.com/location/url?ak={ak}";

    /**
     * 公共IP解析URL
     */
    private static final String PUBLIC_IP_LOCATION_URL = "http://ip-api.com/json";

    /**
     * Returns at once, and the address is written later by the worker thread. Code that reads the
     * report address right after this call may not see it yet.
     */
    public static void getIPLocation(final Context context, final String appId) {
        String baiduLocationAK = EMMAgent.getEMMConfig().baiduLocationAK;
        // TextUtils.isEmpty treats null and "" alike, so a missing AK also falls back to the
        // public endpoint.
        if(TextUtils.isEmpty(baiduLocationAK)){
            getIPLocationFromPublic(context,appId);
        }else{
            getIPLocationFromBaidu(context,appId,baiduLocationAK);
        }
    }

    /**
     * 使用ip-api.com能直接获取到当前IP段的地址信息json格式
     * {"country":"中国","countryCode":"CN","region":"HE","regionName":"河南","city":"郑州","zip":"450000","lat":34.7678,"lon":113.666,"timezone":"Asia/Shanghai","isp":"Compute Engine","org":"","as":"AS15169 Google Inc.","query":"203.0.113.10"}
     * @param context
     * @param appId 应用ID
     */
    public static void getIPLocationFromPublic(final Context context, final String appId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = PUBLIC_IP_LOCATION_URL;
                    // Runs on the worker thread because it does network I/O. The extra " "
                    // argument is passed only on this request, not on the keyed one.
                    String response = EMMHttpURLConnection.sendGetRequest(context, null, url, " ")
                            .getResult();
                    LogUtils.logDebugO("IPLocation From: "+url);
                    LogUtils.logDebugO("IPLocation result: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    // optString returns "" for absent keys, so a missing field gives an empty
                    // segment rather than an exception. With the sample reply above the result is
                    // "中国,河南,郑州".
                    String address = jsonObject.optString("country") +","+ jsonObject.optString("regionName") +","+ jsonObject.optString("city");
                    LogUtils.logDebugO("public IPLocation address: " + address);
                    EMMUtils.setReportAddress(context, appId, address);
                } catch (Exception e) {
                    if(BDebug.DEBUG){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 百度IP解析需要申请AK
     * 可以获取到当前IP段的地址信息json格式
     * {"address":"CN|河南|新乡|None|CT|0|0","content":{"address":"中国\t河南\t新乡","address_detail":{"province":"河南省","city":"新乡市","district":"","street":"","street_number":"","city_code":375},"point":{"x":114.0339529,"y":35.31581812}}}
     * @param context
     * @param appId 应用ID
     * @param baiduLocationAK 百度定位AK
     */
    private static void getIPLocationFromBaidu(final Context context, final String appId, final String baiduLocationAK) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Puts the configured AK into the {ak} placeholder of the URL template.
                    String url = BAIDU_IP_LOCATION_URL.replace("{ak}", baiduLocationAK);
                    final String response = EMMHttpURLConnection.sendGetRequest(context, null, url).getResult();
                    LogUtils.logDebugO("IPLocation result: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONObject throws if content or address_detail is absent; the catch below
                    // absorbs it and leaves the address unset.
                    JSONObject content = jsonObject.getJSONObject("content");
                    JSONObject address_detail = content.getJSONObject("address_detail");
                    // The country part is fixed text, so the sample reply above yields
                    // "中国,河南省,新乡市".
                    String address = "中国,"+ address_detail.optString("province") +","+ address_detail.optString("city");
                    LogUtils.logDebugO("baidu IPLocation address: " + address);
                    EMMUtils.setReportAddress(context, appId, address);
                } catch (Exception e) {
                    // Unlike the public path, the stack trace is printed whatever the debug flag
                    // says.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
