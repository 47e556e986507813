/*
 * Holds one store app: its store fields, install state, screenshots and tiles, plus row-only
 * fields for comments, ads and MCM titles. filterInstallApp and getInstallReportAppBeanByAppId
 * build lists and beans from local install checks. clone gives a bean with its own lists, and
 * equals and hashCode key the bean on appId. Beans cross between components as Parcelables, where
 * writeToParcel and CREATOR must write and read the same fields in the same order.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;

/**
 * An app of the store: its store data, its local install state (type 1 web, 2 native, 3 engine
 * widget, 4 native with engine) and, for list rows, a comment, an ad or an MCM title. Beans are
 * rebuilt from the database, so two beans of one app are equal.
 */
public class AppBean implements Parcelable, Cloneable {

    /**
     * The int fields; type takes the codes listed above, and downloadNum is kept as a number but
     * read back as a string.
     */
    private int type, state, newApp, downloadNum, defaultApp, remainApp;
    private String indexId, appId, appKey, curVersion, id, appName, downloadUrl, iconLoc, mainApp,
            wgtAppId, appDiscription, updateTime, installVersion, maxVersion, appCreator, startLevel,
            appSize, packageName, appEvaluteCreator, appEvaluteCreateTime, appEvaluteInfo, isOMMApp,
            installPath, certificatesPath, certificatesPwd, certificatesUrl, mcmDocumentTitle,
            mcmDocumentTitleJsonData, advImageUrl, advImageLink;
    /**
     * Not written to the parcel, nor are the MCM title fields, the ad fields or tilesList, so a
     * bean read back from a parcel has these at their defaults and an empty tile list.
     */
    private boolean newAdVersion;
    /**
     * Both lists start empty so callers can add to them without a null check; the setters replace
     * them with whatever list is passed, null included.
     */
    private ArrayList<String> shortImgList = new ArrayList<String>();
    private ArrayList<AppTileBean> tilesList = new ArrayList<AppTileBean>();

    public AppBean() {
    }

    /** The apps of the list that are installed here. */
    public static List<AppBean> filterInstallApp(Context context, List<AppBean> list) {
        // A null list gives an empty result, never null; the beans are added as they are, not
        // copied, and keep the input's order.
        List<AppBean> installed = new ArrayList<AppBean>();
        if (list != null) {
            for (AppBean bean : list) {
                if (AppUtils.isAppInstalled(context, bean)) {
                    installed.add(bean);
                }
            }
        }
        return installed;
    }

    /** A widget found in the widget folder, to report as installed at its config's version. */
    public static AppBean getInstallReportAppBeanByAppId(String appId) {
        // Both id and appId take the same value, and the version is read from the widget's config
        // file found from the app id; only these fields are set, the rest stay null or zero.
        AppBean bean = new AppBean();
        bean.setType(AppStoreConstant.TYPE_APPCAN_WIDGET);
        bean.setAppId(appId);
        bean.setId(appId);
        bean.setInstallVersion(AppUtils.getWidgetLocalVersion(AppStoreUtils.getConfigPathByAppId(appId)));
        return bean;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field, so the lists would be shared. Replacing them with new
        // ArrayLists lets the copy add or remove items without touching the original, though the
        // tile beans inside are still the same objects.
        AppBean bean = (AppBean) super.clone();
        bean.shortImgList = new ArrayList<String>(shortImgList);
        bean.tilesList = new ArrayList<AppTileBean>(tilesList);
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        // Also false for null, since instanceof fails on null.
        if (!(o instanceof AppBean)) {
            return false;
        }
        String other = ((AppBean) o).appId;
        // Beans with no appId are equal only to themselves; otherwise the appIds decide. Two beans
        // with appId "a" and different names are equal, and a bean with appId "a" never equals one
        // with a null appId.
        return appId == null ? o == this : appId.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: beans equal by appId share appId's hash, and a bean with no appId uses
        // its identity hash, so it can sit in a HashSet beside others without an appId.
        return appId == null ? System.identityHashCode(this) : appId.hashCode();
    }

    /**
     * The order of this array is the wire format: CREATOR reads index 0 as indexId through index
     * 25 as certificatesUrl, so a field added or moved here must change there in step.
     */
    private String[] strings() {
        return new String[]{indexId, appId, appKey, curVersion, id, appName, downloadUrl, iconLoc, mainApp,
                wgtAppId, appDiscription, updateTime, installVersion, maxVersion, appCreator, startLevel,
                appSize, packageName, appEvaluteCreator, appEvaluteCreateTime, appEvaluteInfo, isOMMApp,
                installPath, certificatesPath, certificatesPwd, certificatesUrl};
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as one array of six and read back by index in the same order: type, state,
        // newApp, downloadNum, defaultApp, remainApp.
        dest.writeIntArray(new int[]{type, state, newApp, downloadNum, defaultApp, remainApp});
        dest.writeStringArray(strings());
        dest.writeStringList(shortImgList);
    }

    public static final Creator<AppBean> CREATOR = new Creator<AppBean>() {
        @Override
        public AppBean createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so shortImgList already exists for
            // readStringList to fill and tilesList stays empty.
            AppBean b = new AppBean();
            int[] n = in.createIntArray();
            b.type = n[0]; b.state = n[1]; b.newApp = n[2]; b.downloadNum = n[3]; b.defaultApp = n[4]; b.remainApp = n[5];
            String[] s = in.createStringArray();
            b.indexId = s[0]; b.appId = s[1]; b.appKey = s[2]; b.curVersion = s[3]; b.id = s[4]; b.appName = s[5];
            b.downloadUrl = s[6]; b.iconLoc = s[7]; b.mainApp = s[8]; b.wgtAppId = s[9]; b.appDiscription = s[10];
            b.updateTime = s[11]; b.installVersion = s[12]; b.maxVersion = s[13]; b.appCreator = s[14];
            b.startLevel = s[15]; b.appSize = s[16]; b.packageName = s[17]; b.appEvaluteCreator = s[18];
            b.appEvaluteCreateTime = s[19]; b.appEvaluteInfo = s[20]; b.isOMMApp = s[21]; b.installPath = s[22];
            b.certificatesPath = s[23]; b.certificatesPwd = s[24]; b.certificatesUrl = s[25];
            // readStringList fills the list passed in rather than returning a new one.
            in.readStringList(b.shortImgList);
            return b;
        }

        @Override
        public AppBean[] newArray(int size) {
            return new AppBean[size];
        }
    };

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getNewApp() { return newApp; }
    public void setNewApp(int newApp) { this.newApp = newApp; }
    /**
     * Returns the count as text, so 0 gives "0", never null.
     */
    public String getDownloadNum() { return String.valueOf(downloadNum); }
    public void setDownloadNum(int downloadNum) { this.downloadNum = downloadNum; }
    public int getDefaultApp() { return defaultApp; }
    public int getRemainApp() { return remainApp; }
    public String getIndexId() { return indexId; }
    public void setIndexId(String indexId) { this.indexId = indexId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getCurVersion() { return curVersion; }
    public void setCurVersion(String curVersion) { this.curVersion = curVersion; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getIconLoc() { return iconLoc; }
    public void setIconLoc(String iconLoc) { this.iconLoc = iconLoc; }
    public String getMainApp() { return mainApp; }
    public void setMainApp(String mainApp) { this.mainApp = mainApp; }
    public String getWgtAppId() { return wgtAppId; }
    public void setWgtAppId(String wgtAppId) { this.wgtAppId = wgtAppId; }
    public String getAppDiscription() { return appDiscription; }
    public void setAppDiscription(String appDiscription) { this.appDiscription = appDiscription; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public String getInstallVersion() { return installVersion; }
    public void setInstallVersion(String installVersion) { this.installVersion = installVersion; }
    public String getMaxVersion() { return maxVersion; }
    public void setMaxVersion(String maxVersion) { this.maxVersion = maxVersion; }
    public String getAppCreator() { return appCreator; }
    public void setAppCreator(String appCreator) { this.appCreator = appCreator; }
    public String getStartLevel() { return startLevel; }
    public void setStartLevel(String startLevel) { this.startLevel = startLevel; }
    public String getAppSize() { return appSize; }
    public void setAppSize(String appSize) { this.appSize = appSize; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAppEvaluteCreator() { return appEvaluteCreator; }
    public void setAppEvaluteCreator(String appEvaluteCreator) { this.appEvaluteCreator = appEvaluteCreator; }
    public String getAppEvaluteCreateTime() { return appEvaluteCreateTime; }
    public void setAppEvaluteCreateTime(String appEvaluteCreateTime) { this.appEvaluteCreateTime = appEvaluteCreateTime; }
    public String getAppEvaluteInfo() { return appEvaluteInfo; }
    public void setAppEvaluteInfo(String appEvaluteInfo) { this.appEvaluteInfo = appEvaluteInfo; }
    public String getIsOMMApp() { return isOMMApp; }
    public void setIsOMMApp(String isOMMApp) { this.isOMMApp = isOMMApp; }
    public String getInstallPath() { return installPath; }
    public void setInstallPath(String installPath) { this.installPath = installPath; }
    public String getCertificatesPath() { return certificatesPath; }
    public void setCertificatesPath(String certificatesPath) { this.certificatesPath = certificatesPath; }
    public String getCertificatesPwd() { return certificatesPwd; }
    public void setCertificatesPwd(String certificatesPwd) { this.certificatesPwd = certificatesPwd; }
    public String getCertificatesUrl() { return certificatesUrl; }
    public void setCertificatesUrl(String certificatesUrl) { this.certificatesUrl = certificatesUrl; }
    public String getMcmDocumentTitle() { return mcmDocumentTitle; }
    public void setMcmDocumentTitle(String mcmDocumentTitle) { this.mcmDocumentTitle = mcmDocumentTitle; }
    public void setMcmDocumentTitleJsonData(String json) { this.mcmDocumentTitleJsonData = json; }
    public String getAdvImageUrl() { return advImageUrl; }
    public void setAdvImageUrl(String advImageUrl) { this.advImageUrl = advImageUrl; }
    public void setAdvImageLink(String advImageLink) { this.advImageLink = advImageLink; }
    public void setNewAdVersion(boolean newAdVersion) { this.newAdVersion = newAdVersion; }
    /**
     * The getters hand out the live lists, so a caller that changes them changes this bean.
     */
    public ArrayList<String> getShortImgList() { return shortImgList; }
    public void setShortImgList(ArrayList<String> shortImgList) { this.shortImgList = shortImgList; }
    public ArrayList<AppTileBean> getTilesList() { return tilesList; }
    public void setTilesList(ArrayList<AppTileBean> tilesList) { this.tilesList = tilesList; }
}
