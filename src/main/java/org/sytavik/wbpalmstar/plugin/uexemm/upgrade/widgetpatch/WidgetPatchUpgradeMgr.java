/*
 * Installs a downloaded widget patch zip into the app's files directory. The constructor stores
 * the files path in a static field that every later path is built from, so an instance must exist
 * before installWidgetPatch runs. installWidgetPatch first confirms, from the updateInfo
 * preferences, that the download finished. It then scans the zip for a config.xml, copies it to a
 * temporary file and compares its version with the stored dbVer, and only a newer version leads to
 * extraction. Extraction is either plain, into the widget directory, or dynamic, splitting widget
 * and plugin entries into separate roots, and on success the root widget's version is updated.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.base.zip.CnZipInputStream;
import org.sytavik.wbpalmstar.base.zip.ZipEntry;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

public class WidgetPatchUpgradeMgr {
    /**
     * Static and overwritten by every constructor call, so all instances share the last context's
     * path; it always ends with a slash.
     */
    private static String sboxPath;

    public WidgetPatchUpgradeMgr(Context context) {
        sboxPath = context.getFilesDir().getPath() + "/";
    }

    public void installWidgetPatch(Context context) {
        String widgetDir = sboxPath + "widget/";                // 普通内置widget文件的路径;
        // 预先检测打包文件是否存在
        WidgetPatchConfig config = this.isHasUpdateZip(context,
                widgetDir);
        // Unzip runs only when the package is newer. It also repeats the download-completeness
        // checks itself.
        if (!config.isHasZip) {
            return;
        }
        // isDynamic comes from which config.xml path matched: the appid-prefixed one selects the
        // split extraction.
        boolean success = this.unZip(context, config.isDynamic);
        if (success) {
            // Set only when extraction returns true; a failed or partial extraction leaves the
            // in-memory version unchanged.
            EMMAgent.s_rootWgt.m_ver = config.version;
        }
    }

    private WidgetPatchConfig isHasUpdateZip(Context context,
                                               String widgetDir) {
        WidgetPatchConfig info = new WidgetPatchConfig();
        info.version = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "updateInfo", Context.MODE_PRIVATE);
        // The counts must be nonzero and equal; for example totalSize 5000 with downloaded 4096
        // marks an unfinished download, and nothing is installed.
        int totalSize = sharedPreferences.getInt("totalSize", 0);
        int downloadSizt = sharedPreferences.getInt("downloaded", 0);
        if (totalSize == 0 || downloadSizt == 0 || totalSize != downloadSizt) {
            info.isHasZip = false;
            return info;
        }
        String updateFilePath = sharedPreferences.getString("filePath", null);
        if (TextUtils.isEmpty(updateFilePath)) {
            info.isHasZip = false;
            return info;
        }

        CnZipInputStream in = null;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(updateFilePath);
            in = new CnZipInputStream(fs, "utf-8");
            ZipEntry entry = in.getNextEntry();

            while (entry != null) {
                String name = entry.getName();
                String lowerName = name.toLowerCase();
                // Built with the platform separator, so a dynamic match needs the entry name to
                // use that same separator, e.g. widget/<appid>/config.xml on Android.
                String appId = "widget" + File.separator
                        + SharedPrefUtils.getString(context, "app", "appid") + File.separator;
                // Matches case-insensitively either a root config.xml or one under
                // widget/<appid>/; every other entry is skipped.
                if ("config.xml".equals(lowerName)
                        || (appId + "config.xml").toLowerCase().equals(lowerName)) {
                    info.isDynamic = !"config.xml".equals(lowerName);

                    if (info.isDynamic) {
                        // Stripping the prefix makes the temporary copy land at
                        // widget/tmp/config.xml in both cases.
                        name = name.substring(appId.length());
                    }
                    parserWidgetPatchConfig(context, info, widgetDir,
                            name, in);
                    // Stops at the first config that proves newer; an older or unparsable one
                    // leaves isHasZip false, and scanning goes on with later entries.
                    if (info.isHasZip) {
                        break;
                    }
                }
                entry = in.getNextEntry();
            }
        } catch (Exception e) {
            LogUtils.oe("WidgetPatchUpgradeMgr isHasUpdateZip", e);
            info.isHasZip = false;
        } finally {
            try {
                if (fs != null)
                    fs.close();
                if (in != null)
                    in.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Reads the bytes of the entry that in is positioned at and fills info.version; isHasZip
     * becomes true only here, when the zip's version beats dbVer.
     */
    private void parserWidgetPatchConfig(Context context,
                                         WidgetPatchConfig info, String widgetDir, String name,
                                         CnZipInputStream in) {
        byte[] buf = new byte[1024];
        File f = new File(widgetDir);
        File file = new File(f.getAbsolutePath() + "/" + name);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        FileOutputStream out = null;
        FileInputStream fs = null;
        File tmp = null;
        File tmpparent = null;

        try {
            String tmpPath = f.getAbsolutePath() + "/tmp/" + name;// 文件最新版本存放的位置
            tmpparent = new File(tmpPath).getParentFile();
            if (!tmpparent.exists()) {
                tmpparent.mkdirs();
            }
            tmp = new File(tmpPath);
            out = new FileOutputStream(tmpPath);

            int len = -1;
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
            // 配置文件不合法， 无配置文件
            if (!tmp.exists()) {
                info.isHasZip = false;
            } else {
                fs = new FileInputStream(tmp);
                info.version = BUtility.parserXmlLabel(fs, "config",
                        "widget", "version");
                String vs = SharedPrefUtils.getString(context, "widgetOneConfig",
                        "dbVer", null);
                // A missing version in either the zip config or the stored dbVer leaves isHasZip
                // false, so nothing is installed.
                if (info.version != null && vs != null) {

                    String[] ss = info.version.split("\\.");
                    String[] cs = vs.split("\\.");
                    String newStr = formatVerString(ss);
                    String oldStr = formatVerString(cs);
                    // Both versions become fixed-width digit strings so that numeric order follows
                    // version order: 3.2.15 gives 3020015 and 3.10.2 gives 3100002, so 3.10.2
                    // counts as newer; a non-numeric part throws NumberFormatException, caught
                    // below with isHasZip left false.
                    long news = Long.parseLong(newStr);
                    long olds = Long.parseLong(oldStr);
                    // zip包版本高于db，是更新包
                    if (news > olds) {
                        info.isHasZip = true;
                        return;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (out != null)
                    out.close();
                if (fs != null)
                    fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The temporary file and its directory are removed on every path, including the early
            // return; the directory delete only succeeds once that directory is empty.
            tmp.delete();
            tmpparent.delete();
        }
    }

    /**
     * Changes vs in place: the second part is padded to two digits and the third to four, and
     * missing parts are filled with zeros, so 3.2 gives 3 + 02 + 0000 = 3020000, the same as
     * 3.2.0; four or more parts give an empty string, which then fails to parse.
     */
    private String formatVerString(String[] vs) {
        if (vs.length == 1 && vs[0].length() == 1) {
            vs[0] = "0" + vs[0];
        }
        if (vs.length >= 2 && vs[1].length() == 1) {
            vs[1] = "0" + vs[1];
        }
        if (vs.length == 3 && vs[2].length() == 1) {
            vs[2] = "000" + vs[2];
        }
        if (vs.length == 3 && vs[2].length() == 2) {
            vs[2] = "00" + vs[2];
        }
        if (vs.length == 3 && vs[2].length() == 3) {
            vs[2] = "0" + vs[2];
        }
        StringBuffer vv = new StringBuffer("");
        if (vs.length == 1) {
            vv.append(vs[0]).append("000000");
        } else if (vs.length == 2) {
            vv.append(vs[0]).append(vs[1]).append("0000");
        } else if (vs.length == 3) {
            vv.append(vs[0]).append(vs[1]).append(vs[2]);
        }
        return vv.toString();
    }

    /**
     * Opens the package and hands the stream to exactly one extractor, which closes it; a missing
     * file is logged and yields false.
     */
    private boolean unZip(Context context, boolean isDynamic) {
        boolean flag = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "updateInfo", Context.MODE_PRIVATE);
        int totalSize = sharedPreferences.getInt("totalSize", 0);
        int downloadSizt = sharedPreferences.getInt("downloaded", 0);
        if (totalSize == 0 || downloadSizt == 0 || totalSize != downloadSizt) {
            return false;
        }
        String updateFilePath = sharedPreferences.getString("filePath", null);
        if (TextUtils.isEmpty(updateFilePath)) {
            return false;
        }
        String widgetDir = sboxPath + "widget/";                      // 普通内置widget文件的路径;
        try {
            FileInputStream zipFis = new FileInputStream(updateFilePath);
            String apkDir = sboxPath + "apkfile" + File.separator;          // 动态升级应用的工程文件路径在apkfile目录下
            // A null charset makes either extractor fall back to utf-8.
            flag = isDynamic ? unZipDynamic(context, zipFis, widgetDir,
                    apkDir, null) : unZip(zipFis, widgetDir, null);
        } catch (FileNotFoundException e1) {
            LogUtils.oe("WidgetPatchUpgradeMgr unZIP", e1);
        }

        return flag;
    }

    /**
     * unzip 解压zip到指定路径，默认utf-8码
     *
     * @param inputStream  zip的输入流
     * @param unzipFileDir 解压出来的文件，所存放的路径
     * @param charset      zip的字符集
     */
    private static boolean unZip(InputStream inputStream, String unzipFileDir, String charset) {
        // 出现乱码，则设置编码
        if (null == charset || charset.equals("")) {
            charset = "utf-8";
        }
        File unzipfile = new File(unzipFileDir);
        CnZipInputStream zipInputStream = null;
        try {
            zipInputStream = new CnZipInputStream(inputStream, charset);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            byte[] buf = new byte[1024];
            String absPath = unzipfile.getAbsolutePath();
            // Each entry is written under the widget directory with its full name; one failing
            // entry ends the loop and returns false, leaving files already extracted in place.
            while (zipEntry != null) {
                String entryName = zipEntry.getName();
                getFileFromZip(zipInputStream, zipEntry, buf, absPath, entryName);
                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (ZipException e) {
            LogUtils.oe("WidgetPatchUpgradeMgr unzip", e);
            return false;
        } catch (IOException e) {
            LogUtils.oe("WidgetPatchUpgradeMgr unzip", e);
            return false;
        } catch (Exception e) {
            LogUtils.oe("WidgetPatchUpgradeMgr unzip", e);
            return false;
        } finally {
            closeZip(zipInputStream, inputStream);
        }
        return true;
    }

    /**
     * unzipDynamic 解压zip到指定路径：widget/appid/下的文件解压到widget路径，plugin/下的文件解压到工程文件路径
     *
     * @param inputStream   zip的输入流
     * @param unzipFileDir  解压缩出普通widget文件的路径
     * @param major         解压缩出工程文件的路径
     * @param charset       zip的字符集
     */
    private static boolean unZipDynamic(Context context, InputStream inputStream, String unzipFileDir,
                                        String major, String charset) {
        // 出现乱码，则设置编码
        if (null == charset || charset.equals("")) {
            charset = "utf-8";
        }

        File unzipfile = new File(unzipFileDir);                    // widget文件的路径
        String unzipDir = unzipfile.getAbsolutePath();
        File majorfile = new File(major);                           // 工程文件的路径
        String majorDir = majorfile.getAbsolutePath();
        CnZipInputStream zipInputStream = null;
        try {
            zipInputStream = new CnZipInputStream(inputStream, charset);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            byte[] buf = new byte[1024];

            // Both prefixes use the platform separator, so for example plugin/x/a.js goes to
            // apkfile/x/a.js and widget/<appid>/index.html goes to widget/index.html.
            String rootPlugin = "plugin" + File.separator ;
            String rootWidget = "widget"  + File.separator +
                    SharedPrefUtils.getString(context, "app", "appid") + File.separator;
            while (zipEntry != null) {
                String folder = "";                                 // 保存的folder
                String projectPath = "";                            // 工程的绝对路径地址
                String entryName = zipEntry.getName();

                if (entryName.startsWith(rootWidget)) {
                    folder = rootWidget;
                    projectPath = unzipDir;
                } else if (entryName.startsWith(rootPlugin)) {
                    folder = rootPlugin;
                    projectPath = majorDir;
                }

                // Entries under neither prefix leave projectPath empty and are not written.
                if (!TextUtils.isEmpty(projectPath)) {
                    getFileFromZip(zipInputStream, zipEntry, buf, projectPath, entryName.substring(folder.length()));

                }
                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (ZipException e) {
            LogUtils.oe("WidgetPatchUpgradeMgr unzip", e);
            return false;
        } catch (IOException e) {
            LogUtils.oe("WidgetPatchUpgradeMgr unzip", e);
            return false;
        } catch (Exception e) {
            LogUtils.oe("WidgetPatchUpgradeMgr unzip", e);
            return false;
        } finally {
            closeZip(zipInputStream, inputStream);
        }
        return true;
    }

    /** Closes the zip stream and with it the stream under it, or that stream alone if the zip stream never opened. */
    private static void closeZip(CnZipInputStream zipInputStream, InputStream inputStream) {
        try {
            if (zipInputStream != null) {
                zipInputStream.close();
            } else {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current entry's bytes to wdir/fp, creating directories as needed and replacing
     * any existing file; an IOException from resolveZipEntry reaches the caller's catch and ends
     * extraction.
     */
    private static void getFileFromZip(CnZipInputStream zipInputStream, ZipEntry zipEntry, byte[] buf,
                                       String wdir, String fp) throws FileNotFoundException, IOException {
        if (zipEntry.isDirectory()) {
            File fileDir = resolveZipEntry(wdir, fp);
            fileDir.mkdirs();
        } else {
            File file = resolveZipEntry(wdir, fp);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                int len = -1;
                while ((len = zipInputStream.read(buf, 0, buf.length)) != -1) {
                    fos.write(buf, 0, len);
                }
            } finally {
                fos.close();
            }
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the check, so fp ../x under
     * widget resolves beside widget and is rejected; the separator suffix also stops a sibling
     * such as widget2 from passing, while fp resolving to the base itself is allowed.
     */
    private static File resolveZipEntry(String wdir, String fp) throws IOException {
        String basePath = new File(wdir).getCanonicalPath();
        File file = new File(wdir + "/" + fp);
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + fp);
        }
        return file;
    }

    /**
     * Inner, non-static class holding the result of one scan; version starts empty and isHasZip
     * false until a newer config is found.
     */
    class WidgetPatchConfig {
        boolean isDynamic;
        boolean isHasZip;
        String version;
    }

}
