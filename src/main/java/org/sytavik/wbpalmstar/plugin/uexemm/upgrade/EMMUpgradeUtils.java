/*
 * Saves and restores the state of a resumable upgrade download in shared preferences, keyed by
 * package type, and chooses where a new download is written. getUpdateVO reads the saved url, path
 * and byte counts to decide whether to resume, updateUpdateVO stores them, and
 * getUpgradeTempFileName supplies a fresh file name in the external cache directory.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.upgrade;

import android.content.Context;

import java.io.File;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

public class EMMUpgradeUtils {
    /**
     * Resume decision returned to the downloader; isContinue is true only when downloaded and
     * totalSize carry usable saved progress.
     */
    public static class UpdateVO{
        public boolean isContinue = false;
        public int downloaded = 0;
        public int totalSize = 0;
        public String url = "";
        public String filePath = "";
    }
    /**
     * Patch packages use the "updateInfo" preference file and all other types use
     * "updateInfoFull", so the two kinds keep separate progress. Resuming requires the saved url
     * to match, the file to exist and both counts to be nonzero; filePath is filled whenever the
     * url matches, even if resuming is refused.
     */
    public static UpdateVO getUpdateVO(Context context,String pkgType,String url){
        String preName = "updateInfoFull";
        if("patch".equals(pkgType)){
            preName = "updateInfo";
        }
        UpdateVO updateVO = new UpdateVO();
        String downLoadUrl = SharedPrefUtils.getString(context,preName,"url","");
        updateVO.url = url;
        if(downLoadUrl.equals(updateVO.url)){
            updateVO.filePath= SharedPrefUtils.getString(context,preName,"filePath","");
            File file = new File(updateVO.filePath);
            if(file.exists()){
                int totalSize = SharedPrefUtils.getInt(context, preName, "totalSize", 0);
                int downloaded = SharedPrefUtils.getInt(context, preName, "downloaded", 0);
                if ( totalSize != 0 && downloaded != 0 ) {
                    updateVO.isContinue = true;
                    updateVO.downloaded= downloaded;
                    updateVO.totalSize = totalSize;
                }else{
                    updateVO.isContinue = false;
                }
            }else{
                updateVO.isContinue = false;
            }
        }else{
            updateVO.isContinue = false;
        }
        return updateVO;
    }

    /**
     * Overwrites all four values, so a later getUpdateVO with the same url sees this path and
     * these counts.
     */
    public static void updateUpdateVO(Context context, String tempFilePath, String pkgType, String url, int totalSize, int downloaded){
        String preName = "updateInfoFull";
        if("patch".equals(pkgType)){
            preName = "updateInfo";
        }
        LogUtils.logDebugO("saveUpdateInfo url: " + url + " totalSize: " + totalSize + " downloaded: " + downloaded);
        String[] keysStr = {"url", "filePath"};
        String[] value = {url,tempFilePath};
        SharedPrefUtils.putStringArray(context, preName, keysStr, value);
        String[] keysInt = {"totalSize", "downloaded"};
        int[] valueInt = {totalSize, downloaded};
        SharedPrefUtils.putIntArray(context,preName,keysInt,valueInt);
    }

    public static String getUpgradeTempFileName(Context context) {
        File dir = FileUtils.getExternalCacheDir(context);
        try{
            if(!dir.exists()){
                dir.mkdirs();
            }
        }catch(Exception e){
            e.printStackTrace();
            LogUtils.logError("mkdirs:"+e.getMessage());
        }
        // The name is the current time in milliseconds with no extension, which callers add; the
        // path is returned even if creating the directory failed.
        return dir.getAbsolutePath() + File.separator + System.currentTimeMillis();
    }
}
