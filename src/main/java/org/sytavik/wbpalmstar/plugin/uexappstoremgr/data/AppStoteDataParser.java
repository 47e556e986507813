/*
 * Converts JSON exchanged with the app store server into value objects, and turns beans and
 * request parameters back into JSON or URL-encoded form strings. Server replies with a
 * "ret"/"data"/"msg" shape can be rewritten by changeToV3Result into a "status"-keyed shape, which
 * parseMCMDocumentInfoJsonArray also reads through its "status" and "info" keys. App lists pass
 * through parseAppList into parseAppBean, which calls parseShortImgList and parseTilesList for
 * nested data. appBeanToJsonStr writes the same field names back out. The option and user-info
 * parsers return nothing and instead update static state held by AppStoreOptionVO, AppTileOptionVO
 * and UserInfoVO. Most methods catch JSON errors and return whatever was built before the failure.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewFrameConfig;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStoreOptionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileOptionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AutoDownloadAppOptionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppEvaluteVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppVersionVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequrstResultVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.SubmitAppEvaluteVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.UserInfoVO;

/**
 * Implementing AppStoreConstant lets the TYPE_*, STATE_*, RET_* and SHORT_IMG_TOTAL_COUNT
 * constants be used here without qualification; every member is static, so the class is used
 * without an instance.
 */
public class AppStoteDataParser implements AppStoreConstant {

    public static ArrayList<AppBean> parseMCMDocumentInfoJsonArray(
            String jsonStr) {
        // Empty input gives null, but a parse failure after this point gives a non-null list,
        // possibly empty or partly filled.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        ArrayList<AppBean> list = new ArrayList<AppBean>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            // getString throws when "status" or "info" is missing, and that ends in the catch
            // below with an empty list.
            String ret = obj.getString("status");
            String msg = obj.getString("info");
            // A non-"ok" status returns null rather than an empty list, so callers can tell a
            // server refusal apart from a reply with no documents.
            if (!"ok".equalsIgnoreCase(ret)) {
                LogUtils.logError("MCM Title:" + msg);
                return null;
            }
            String mcmDocumentInfoArray = obj.getString("data");
            if (!TextUtils.isEmpty(mcmDocumentInfoArray)) {
                JSONArray strArray = new JSONArray(mcmDocumentInfoArray);
                for (int i = 0; i < strArray.length(); i++) {
                    JSONObject subObj = strArray.getJSONObject(i);
                    String appName = subObj.getString("programaName");
                    String title = subObj.getString("title");
                    AppBean info = new AppBean();
                    // The title is the column name wrapped in a pair of bracket characters,
                    // followed by the document title, while the full entry JSON is kept for later
                    // use.
                    StringBuilder sb = new StringBuilder();
                    sb.append("\u3010");
                    sb.append(appName);
                    sb.append("\u3011");
                    sb.append(title);
                    info.setMcmDocumentTitle(sb.toString());
                    info.setMcmDocumentTitleJsonData(subObj.toString());
                    list.add(info);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<AppBean> parseAdJsonArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        ArrayList<AppBean> list = new ArrayList<AppBean>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            // optJSONArray returns null when "advList" is missing or not an array, which leaves
            // the result an empty list.
            JSONArray array = obj.optJSONArray("advList");
            if (array != null && array.length() > 0) {
                list = new ArrayList<AppBean>();
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject adv = array.getJSONObject(i);
                    AppBean info = new AppBean();
                    // A new-format entry with "imageUrl" yields one bean; mixed lists keep the
                    // new-format beans already added before an old-format entry.
                    if (adv.has("imageUrl")) {
                        info.setNewAdVersion(true);
                        info.setAdvImageUrl(adv.optString("imageUrl"));
                        info.setAdvImageLink(adv.optString("imageAdsLink"));
                        list.add(info);
                    } else {
                        // Old ad format: three fixed image slots in the first entry
                        AppBean info1 = new AppBean();
                        info1.setNewAdVersion(false);
                        info1.setAdvImageUrl(adv.optString("image1Url"));
                        list.add(info1);
                        AppBean info2 = new AppBean();
                        info2.setNewAdVersion(false);
                        info2.setAdvImageUrl(adv.optString("image2Url"));
                        list.add(info2);
                        AppBean info3 = new AppBean();
                        info3.setNewAdVersion(false);
                        info3.setAdvImageUrl(adv.optString("image3Url"));
                        list.add(info3);
                        // The break means that only the first old-format entry is read, so such a
                        // reply always ends the list with exactly three beans.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<AppBean> parseAppListWithKey(String key, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            // optString returns "" for a missing key, and parseAppList then returns null. An array
            // value is passed on as its JSON text.
            String appList = obj.optString(key);
            return parseAppList(appList);
        } catch (Exception e) {
            LogUtils.oe("parseAppListWithKey", e);
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<AppBean> parseAppList(String jsonStr) {
        ArrayList<AppBean> list = null;
        // The list is created before parsing, so malformed input gives an empty list while empty
        // input gives null.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                list = new ArrayList<AppBean>();
                JSONArray arr = new JSONArray(jsonStr);
                for (int i = 0; i < arr.length(); i++) {
                    AppBean info = parseAppBean(arr.getJSONObject(i));
                    // parseAppBean returns null for an unknown category, so such apps are dropped
                    // from the list.
                    if (info != null) {
                        list.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * The returned bean is either fully parsed or null: a missing key, non-object value or bad
     * JSON is caught and returns null, and an unknown category also yields null via parseAppBean.
     */
    public static AppBean parseAppDetailData(String key, String jsonStr) {
        AppBean info = new AppBean();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            JSONObject appObj = obj.getJSONObject(key);
            info = parseAppBean(appObj);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("parseAppDetailData", e);
            LogUtils.logDebugO("parseAppDetailData appStr:" + jsonStr);
            return null;
        }
        return info;
    }

    /**
     * Maps a category name, case-insensitively, to its array index, so "native" gives 2 and
     * "AppCanWgt" gives 3. The loop starts at 1, so slot 0 is never matched and any unrecognised
     * name gives TYPE_ERROR.
     */
    private static int getAppType(String appCategory) {
        String[] appCategories = { "", "Web", "Native", "AppCanWgt", "AppCanNative" };
        for (int i = 1; i < appCategories.length; i++) {
            if (appCategories[i].equalsIgnoreCase(appCategory)) {
                return i;
            }
        }
        return TYPE_ERROR;

    }

    /**
     * Reverse of getAppType using the same table, so type 4 gives "AppCanNative". A type at or
     * beyond the table length gives "".
     */
    private static String getAppCategory(int appType) {
        String[] appCategories = { "", "Web", "Native", "AppCanWgt", "AppCanNative" };
        if (appType < appCategories.length) {
            return appCategories[appType];
        }
        return "";
    }

    public static AppBean parseAppBean(JSONObject appObj) {
        AppBean info = new AppBean();
        String key = "";
        // "appCategoryName" takes precedence when both category keys are present; the type is only
        // set and checked when one of them is found.
        if (appObj.has("appCategoryName")) {
            key = "appCategoryName";
        } else if (appObj.has("appCategory")) {
            key = "appCategory";
        }
        if (appObj.has(key)) {
            String appType = appObj.optString(key);
            int type = getAppType(appType);
            // A category that getAppType cannot match rejects the whole app, so callers must
            // handle null.
            if (type == TYPE_ERROR) {
                LogUtils.logDebugO("appId:" + appObj.optString("appId") + " has error type:" + appType);
                return null;
            }
            info.setType(type);
        }

        info.setIndexId(appObj.optString("id"));
        info.setAppId(appObj.optString("appId"));
        info.setAppKey(appObj.optString("appKey"));
        info.setCurVersion(appObj.optString("curVersion"));
        // "appId" feeds appId, id and wgtAppId alike, so all three start out equal.
        info.setId(appObj.optString("appId"));
        info.setAppName(appObj.optString("name"));
        info.setDownloadUrl(appObj.optString("pkgUrl"));
        info.setIconLoc(appObj.optString("iconLoc"));
        info.setMainApp(appObj.optString("mainApp"));
        info.setWgtAppId(appObj.optString("appId"));
        info.setAppDiscription(appObj.optString("description"));
        info.setUpdateTime(appObj.optString("updateTime"));
        info.setDownloadNum(appObj.optInt("downloadCnt"));
        info.setShortImgList(parseShortImgList(appObj));
        info.setInstallVersion(appObj.optString("installVersion"));
        info.setMaxVersion(appObj.optString("maxVersion"));
        info.setNewApp(0);
        info.setAppCreator(appObj.optString("creator"));
        info.setStartLevel(appObj.optString("starLevel"));
        // pkgSize is read as bytes and 1.048576E6 is 1024 times 1024. For example 5,000,000 bytes
        // gives 4.768..., times 10 is 47.68, cast to 47, divided by 10 gives "4.7". A negative
        // size leaves the size unset.
        int size = appObj.optInt("pkgSize", 0);
        if (size > 0) {
            // Bytes to megabytes, truncated to one decimal place
            info.setAppSize(String.valueOf((int) (size / 1.048576E6 * 10.0) / 10.0));
        } else if (size == 0) {
            info.setAppSize("0");
        }
        // Web apps need no download, so they start as downloaded; every other type starts
        // unloaded.
        if (info.getType() == TYPE_WEB) {
            info.setState(STATE_DOWNLOADED);
        } else {
            info.setState(STATE_UNLOAD);
        }
        if (AppUtils.isNativeApp(info.getType())) {
            info.setPackageName(appObj.optString("pkgName"));
        } else {
            // Only native apps carry a real package name; other types get the fixed marker "wgt".
            info.setPackageName("wgt");
        }
        // Evaluation author and time are only copied when the entry carries "evaluteInfo", so list
        // entries without a review leave those fields at their bean defaults.
        if (appObj.has("evaluteInfo")) {
            info.setAppEvaluteCreator(appObj.optString("username"));
            info.setAppEvaluteCreateTime(appObj.optString("createdTime"));
            info.setAppEvaluteInfo(appObj.optString("evaluteInfo"));
        }
        info.setIsOMMApp(appObj.optString("isOmmApp"));
        info.setTilesList(parseTilesList(appObj));
        return info;
    }

    /**
     * Writes back the field names that parseAppBean reads, so the result can be fed to
     * parseAppBean again. The category is written under "appCategoryName", the key parseAppBean
     * prefers.
     */
    public static String appBeanToJsonStr(AppBean info) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appCategoryName", getAppCategory(info.getType()));
            obj.put("id", info.getIndexId());
            obj.put("appId", info.getAppId());
            obj.put("appKey", info.getAppKey());
            obj.put("curVersion", info.getCurVersion());
            // "appId" is put three times and each put replaces the previous one, so the value from
            // getWgtAppId is what ends up in the JSON.
            obj.put("appId", info.getId());
            obj.put("name", info.getAppName());
            obj.put("pkgUrl", info.getDownloadUrl());
            obj.put("iconLoc", info.getIconLoc());
            obj.put("mainApp", info.getMainApp());
            obj.put("appId", info.getWgtAppId());
            obj.put("description", info.getAppDiscription());
            obj.put("updateTime", info.getUpdateTime());
            obj.put("downloadCnt", info.getDownloadNum());
            ArrayList<String> shortImgList = info.getShortImgList();
            // Images are renumbered from shortImg1 in list order, so the gaps that
            // parseShortImgList collapsed are not restored.
            for (int i = 0; i < shortImgList.size(); i++) {
                obj.put("shortImg" + (i + 1), shortImgList.get(i));
            }
            obj.put("installVersion", info.getInstallVersion());
            obj.put("maxVersion", info.getMaxVersion());
            obj.put("creator", info.getAppCreator());
            obj.put("starLevel", info.getStartLevel());
            // Converts megabytes back to bytes as a float, which does not restore the original
            // count: "4.7" becomes about 4928307.2 rather than 5,000,000. A size that is not a
            // number throws here, so the remaining keys are skipped but the partial object is
            // still returned.
            obj.put("pkgSize", Float.parseFloat(info.getAppSize()) * 1024f * 1024f);
            obj.put("pkgName", info.getPackageName());
            obj.put("username", info.getAppEvaluteCreator());
            obj.put("createdTime", info.getAppEvaluteCreateTime());
            obj.put("evaluteInfo", info.getAppEvaluteInfo());
            obj.put("isOmmApp", info.getIsOMMApp());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Always returns a list, empty when "tileList" is absent or not an array; a JSON failure
     * returns the tiles parsed so far.
     */
    private static ArrayList<AppTileBean> parseTilesList(JSONObject appObj) {
        ArrayList<AppTileBean> list = new ArrayList<AppTileBean>();
        try {
            String appName = appObj.optString("name");
            String appKey = appObj.optString("appKey");
            if (!appObj.has("tileList")) {
                return list;
            }
            JSONArray jsonArray = appObj.optJSONArray("tileList");
            int size = jsonArray == null ? 0 : jsonArray.length();
            JSONObject tileObject = null;
            AppTileBean info = null;
            for (int i = 0; i < size; i++) {
                tileObject = jsonArray.optJSONObject(i);
                // Putting the parent appKey into the tile object before serialising it means each
                // tile's stored JSON string carries its app's key.
                tileObject.put("appKey", appKey);
                info = new AppTileBean();
                info.setJsonStr(tileObject.toString());
                info.setAppId(tileObject.optString("appId"));
                info.setAppName(appName);
                info.setId(tileObject.optString("id"));
                info.setTileName(tileObject.optString("tilesname"));
                info.setIcon(tileObject.optString("icon"));
                info.setLinkUrl(tileObject.optString("tabUrl"));
                info.setStartPage(tileObject.optString("startPage"));
                info.setVersion(tileObject.optString("version"));
                // A tile without "defaultTab" is treated as not the default tab; every tile starts
                // with its home-page placement marked "not_set".
                info.setDefaultTab(tileObject.optString("defaultTab", "false"));
                info.setAddHomePage("not_set");
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads keys shortImg1 up to shortImg plus SHORT_IMG_TOTAL_COUNT, skipping empty or missing
     * ones. For example, if only shortImg1 and shortImg3 are set, the list has two entries and the
     * second one's slot number is lost.
     */
    private static ArrayList<String> parseShortImgList(JSONObject appObj) {
        ArrayList<String> shortImgList = new ArrayList<String>();
        for (int i = 0; i < SHORT_IMG_TOTAL_COUNT; i++) {
            String shortImgStr = appObj.optString("shortImg" + (i + 1));
            if (!TextUtils.isEmpty(shortImgStr)) {
                shortImgList.add(shortImgStr);
            }
        }
        return shortImgList;
    }

    public static EMMStartUpVO parseEmmStartUpInfo(String jsonStr) {
        EMMStartUpVO emmInfo = null;
        // The raw string is stored before parsing, so malformed JSON still yields an object
        // holding only that string, while empty input yields null.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                emmInfo = new EMMStartUpVO();
                emmInfo.setJsonStr(jsonStr);
                JSONObject obj = new JSONObject(jsonStr);
                emmInfo.setWidgetStatus(obj.optString("widgetStatus"));
                emmInfo.setNewAppUrl(obj.optString("newAppUrl"));
                emmInfo.setNeedConfirm(obj.optBoolean("needConfirm"));
                emmInfo.setForceUpdate(obj.optBoolean("forceUpdate"));
                emmInfo.setUpdateHints(obj.optString("updateHints"));
                emmInfo.setCloseHints(obj.optString("closeHints"));
                emmInfo.setStrategyId(obj.optString("strategyId"));
                emmInfo.setPkgType(obj.optString("pkgType"));
                emmInfo.setNewVersion(obj.optString("version"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return emmInfo;
    }

    /**
     * Each flag falls back to its current static value, so keys absent from the JSON leave earlier
     * settings untouched, and invalid JSON changes nothing. Repeated calls therefore merge
     * settings instead of resetting them.
     */
    public static void parseAppStoreOption(String jsonStr) {
        JSONObject optionObj = null;
        try {
            optionObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AppStoreOptionVO.setShowMCMDocument(optionObj.optBoolean("IS_SHOW_MCM_DOCUMENT",
                AppStoreOptionVO.isShowMCMDocument()));
        AppStoreOptionVO.setShowAdView(optionObj.optBoolean("IS_SHOW_AD_VIEW", AppStoreOptionVO.isShowAdView()));
        AppStoreOptionVO.setShowAddBtn(optionObj.optBoolean("IS_SHOW_ADD_APP_ICON", AppStoreOptionVO.isShowAddBtn()));
        AppStoreOptionVO.setCanDelApp(optionObj.optBoolean("CAN_DEL_SUB_WIDGET", AppStoreOptionVO.isCanDelApp()));
        AppStoreOptionVO.setShowAddBtnFirst(optionObj.optBoolean("IS_ADD_APP_ICON_FIRST",
                AppStoreOptionVO.isShowAddBtnFirst()));
        AppStoreOptionVO.setShowAllAppsInMain(optionObj.optBoolean("IS_SHOW_ALL_APPS_IN_MAIN",
                AppStoreOptionVO.isShowAllAppsInMain()));
        AppStoreOptionVO.setShowDiscuss(optionObj.optBoolean("IS_SHOW_DISCUSS", AppStoreOptionVO.isShowDiscuss()));
        AppStoreOptionVO.setShowClassificationAppList(optionObj.optBoolean("IS_SHOW_CLASSIFICATION_APP_LIST",
                AppStoreOptionVO.isShowClassificationAppList()));
        AppStoreOptionVO.setShowAllViewsInWeb(optionObj.optBoolean("IS_SHOW_ALL_VIEWS_IN_WEB",
                AppStoreOptionVO.isShowAllViewsInWeb()));
        AppStoreOptionVO.setOnAppClickCbToWeb(optionObj.optBoolean("ON_APP_CLICK_CB_TO_WEB",
                AppStoreOptionVO.isOnAppClickCbToWeb()));
    }

    /**
     * Same merge rule as parseAppStoreOption, applied to the two tile display flags.
     */
    public static void parseTileOption(String jsonStr) {
        JSONObject optionObj = null;
        try {
            optionObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AppTileOptionVO.setShowAllTileInMain(optionObj.optBoolean("SHOW_ALL_TILES_IN_HOME",
                AppTileOptionVO.isShowAllTileInMain()));
        AppTileOptionVO.setShowAllTileInOnePage(optionObj.optBoolean("SHOW_ALL_TILES_IN_ONE_PAGE",
                AppTileOptionVO.isShowAllTileInOnePage()));
    }

    /**
     * Builds a form body with a single "jsonObj" field whose value is the URI-encoded JSON; a null
     * object sends the literal "{}" without encoding.
     */
    public static String getJsonObj(JSONObject jsonObj) {
        StringBuilder sb = new StringBuilder();
        sb.append("jsonObj=");
        String str = "{}";
        if (jsonObj != null) {
            str = jsonObj.toString();
            str = AppStoteHttpURLConnection.uriEncode(str, "");
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Wraps the stored soft token in a one-key object, ready for getJsonObj or putDataToJsonObj.
     */
    public static JSONObject changeSoftTokenToJson(Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("softToken", AppStoreTokenUtils.getSoftToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Rewrites a {"ret","data","msg"} reply into a "status" reply. For example
     * {"ret":RET_OK,"data":"[...]"} becomes {"status":"ok", key:[...]}, while a failed ret becomes
     * {"status":"fail","info":msg}. A missing "ret" counts as RET_ERROR. If the input is not JSON,
     * the result is "{}".
     */
    private static String changeToV3Result(String result, String key) {
        JSONObject resObj = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject(result);
            int ret = jsonObj.optInt("ret", RET_ERROR);
            if (ret == RET_OK) {
                resObj.put("status", "ok");
                String data = jsonObj.optString("data", "");
                // A data string "null" is treated like no data, leaving just {"status":"ok"}.
                if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                    if (data.startsWith("[")) {
                        resObj.put(key, new JSONArray(data));
                    } else {
                        JSONObject appObj = new JSONObject(data);
                        // Data holding one of these list keys has its members lifted to the top
                        // level instead of being nested under key. Each member must be array or
                        // object text; any other value throws, and the conversion stops with the
                        // keys added so far.
                        if (appObj.has("advList") || appObj.has("appList") || appObj.has("evaluteList")
                                || appObj.has("appTypeList")) {
                            Iterator<String> it = appObj.keys();
                            while (it.hasNext()) {
                                String okey = it.next();
                                String value = appObj.optString(okey);
                                if (value.startsWith("[")) {
                                    resObj.put(okey, new JSONArray(value));
                                } else {
                                    resObj.put(okey, new JSONObject(value));
                                }
                            }
                        } else {
                            resObj.put(key, new JSONObject(data));
                        }
                    }
                }
            } else {
                resObj.put("status", "fail");
                resObj.put("info", jsonObj.optString("msg", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resObj.toString();
    }

    /**
     * Rewrites the result in place and returns the same object; a null object or empty result
     * passes through unchanged.
     */
    public static HttpRequrstResultVO changeToV3Result(HttpRequrstResultVO obj, String key) {
        if (obj != null) {
            String result = obj.getResult();
            if (!TextUtils.isEmpty(result)) {
                result = changeToV3Result(result, key);
                obj.setResult(result);
            }
        }
        return obj;
    }

    /**
     * Builds "k1=v1&k2=v2" with both sides URI-encoded. The trailing "&" is removed only when
     * something was appended, so an empty or null object gives "". Pair order follows the object's
     * key iteration.
     */
    public static String jsonToFromString(JSONObject jsonObj) {
        StringBuilder sb = new StringBuilder();
        if (jsonObj != null) {
            Iterator<String> it = jsonObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObj.optString(key);
                sb.append(AppStoteHttpURLConnection.uriEncode(key, ""));
                sb.append("=");
                sb.append(AppStoteHttpURLConnection.uriEncode(value, ""));
                sb.append("&");
            }
            if (sb.length() >= 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Merges the keys of extraKeyValues into inObj as string values, replacing existing keys of
     * the same name, and returns inObj itself. Invalid extra JSON leaves inObj unchanged.
     */
    public static JSONObject parserExtraKeyValues(JSONObject inObj, String extraKeyValues) {
        if (inObj != null) {
            if (!TextUtils.isEmpty(extraKeyValues)) {
                try {
                    JSONObject outObj = new JSONObject(extraKeyValues);
                    Iterator<String> it = outObj.keys();
                    String key, value;
                    while (it.hasNext()) {
                        key = it.next();
                        value = outObj.optString(key);
                        inObj.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return inObj;
    }

    /**
     * Nests the object as a JSON string under "jsonObj" rather than as a nested object, so the
     * receiver has to parse it a second time.
     */
    public static JSONObject putDataToJsonObj(JSONObject jsonObj) {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("jsonObj", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObj;
    }

    public static void parseUserInfo(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Missing fields are stored as the "undefined_null" marker rather than null or empty,
            // while invalid JSON leaves the previous user info in place.
            String unknown = "undefined_null";
            UserInfoVO.setTenantAccount(json.optString("tenantAccount", unknown));
            UserInfoVO.setDomainName(json.optString("domainName", unknown));
            UserInfoVO.setUserName(json.optString("loginName", unknown));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a config; isInit is assigned last, so it is true only when the frame object
     * exists and all five numbers parse.
     */
    public static ViewFrameConfig parseViewFrameConfig(String jsonStr) {
        ViewFrameConfig config = new ViewFrameConfig();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject configObj = new JSONObject(jsonStr);
                JSONObject appListViewFrame = configObj.optJSONObject("appListViewFrame");
                if (appListViewFrame != null) {
                    // optString gives "" for a missing key and parseFloat("") throws, so x, y,
                    // width and height are required. Fields parsed before the failing one keep
                    // their new values while isInit stays false. Example:
                    // {"appListViewFrame":{"x":"0","y":"64","width":"320","height":"400"}} parses
                    // with scale 0.
                    config.x = Float.parseFloat(appListViewFrame.optString("x"));
                    config.y = Float.parseFloat(appListViewFrame.optString("y"));
                    config.width = Float.parseFloat(appListViewFrame.optString("width"));
                    config.height = Float.parseFloat(appListViewFrame.optString("height"));
                    config.scale = Float.parseFloat(appListViewFrame.optString("scale", "0"));
                    config.isInit = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * Missing keys fall back to no auto download over "WIFI" without tiles; invalid JSON returns
     * the object as constructed.
     */
    public static AutoDownloadAppOptionVO parseAutoDownloadAppOption(String jsonStr) {
        AutoDownloadAppOptionVO vo = new AutoDownloadAppOptionVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.setIsAutoDownloadApp(json.optBoolean("isAutoDownloadApp", false));
            vo.setAutoDownloadNetwork(json.optString("autoDownloadNetwork", "WIFI"));
            vo.setIsWantTile(json.optBoolean("isWantTile", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vo;
    }

	/**
	 * appId is copied only when present, so an absent key or invalid JSON leaves the field as
	 * constructed.
	 */
	public static GetAppVersionVO parseGetAppVersionVO(String jsonStr) {
		GetAppVersionVO getAppVersionVO = new GetAppVersionVO();
		try {

			JSONObject json = new JSONObject(jsonStr);
			if (json.has("appId"))
				getAppVersionVO.appId = json.optString("appId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getAppVersionVO;
	}

	/**
	 * Each of the four fields is copied only when its key exists; invalid JSON returns the object
	 * as constructed.
	 */
	public static SubmitAppEvaluteVO parseSubmitAppEvaluteVO(String jsonStr) {
		SubmitAppEvaluteVO submitAppEvaluteVO = new SubmitAppEvaluteVO();
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json.has("appId"))
				submitAppEvaluteVO.setAppId(json.optString("appId"));
			if (json.has("userName"))
				submitAppEvaluteVO.setUserName(json.optString("userName"));
			if (json.has("evaluteInfo"))
				submitAppEvaluteVO.setEvaluteInfo(json
						.optString("evaluteInfo"));
			if (json.has("starLevel"))
				submitAppEvaluteVO.setStarLevel(json.optString("starLevel"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return submitAppEvaluteVO;
	}

	public static GetAppEvaluteVO parseGetAppEvaluteVO(String jsonStr) {
		GetAppEvaluteVO getAppEvaluteVO = new GetAppEvaluteVO();
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json.has("appId"))
				getAppEvaluteVO.setAppId(json.optString("appId"));
			// The request's "indexId" key is stored as the start index of the evaluation query.
			if (json.has("indexId"))
				getAppEvaluteVO.setStartIndex(json.optString("indexId"));
			if (json.has("action"))
				getAppEvaluteVO.setAction(json.optString("action"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getAppEvaluteVO;
	}
}
