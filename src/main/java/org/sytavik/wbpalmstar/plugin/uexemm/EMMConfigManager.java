/*
 * Builds an EMMConfigVO from the widget's config.xml. It prefers the copy under the app's files
 * directory and falls back to the one packaged in assets. getEMMConfigByXML opens the stream and
 * passes it through decryptWidgetConfig, which buffers it and decodes it when ACEDes reports it as
 * encrypted; settings are then pulled out with an XmlPullParser. Each private setter writes one
 * field only when its text is non-empty, so missing settings keep the defaults of a new
 * EMMConfigVO. Read or parse failures are printed, and the partly filled object is still returned.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.sytavik.wbpalmstar.acedes.ACEDes;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;

public class EMMConfigManager {

    /**
     * Reads the whole input into memory in 1024-byte chunks, because the encryption check and the
     * decode each need their own stream over the same bytes. Returns a stream over the decoded
     * text when ACEDes reports encryption, and over the raw bytes otherwise. If reading throws,
     * the stack trace is printed and null is returned. The caller's input is not closed here; the
     * caller closes it.
     */
    private static InputStream decryptWidgetConfig(InputStream input) {
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int readedByte = -1;
            byte[] temp = new byte[1024];
            while ((readedByte = input.read(temp)) > -1) {
                baos.write(temp, 0, readedByte);
            }
            baos.flush();
            // A separate stream is used for the check so that whatever isEncrypted reads does not
            // consume the bytes handed to the decoder.
            ByteArrayInputStream encryptBais = new ByteArrayInputStream(baos.toByteArray());
            inputStream = new ByteArrayInputStream(baos.toByteArray());
            if (ACEDes.isEncrypted(encryptBais)) {
                // available() on a ByteArrayInputStream is the full remaining length, so the whole
                // buffer goes to the decoder.
                byte[] bytes = BUtility.transStreamToBytes(inputStream, inputStream.available());
                String result = ACEDes.htmlDecode(bytes, "config");
                inputStream = new ByteArrayInputStream(result.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Setters simply assign, so later calls overwrite earlier ones: a BaiduLocationAK element
     * appearing after the EMMConfig element wins.
     */
    private static void setBaiduLocationAK(EMMConfigVO vo, String attr) {
        if (!TextUtils.isEmpty(attr)) {
            vo.baiduLocationAK = attr;
        }
    }

    /**
     * Any non-empty value other than exactly "false" turns the flag on, so "true", "yes" and
     * "False" all give true. Null or "" leaves the previous value. The setters below follow the
     * same rule.
     */
    private static void setAutoStartReport(EMMConfigVO vo, String attr) {
        if (!TextUtils.isEmpty(attr)) {
            vo.isAutoStartReport = !"false".equals(attr);
        }
    }

    private static void setShowUpgradeAuto(EMMConfigVO vo, String attr) {
        if (!TextUtils.isEmpty(attr)) {
            vo.isShowUpgradeAuto = !"false".equals(attr);
        }
    }

    private static void setShowUpgradeManual(EMMConfigVO vo, String attr) {
        if (!TextUtils.isEmpty(attr)) {
            vo.isShowUpgradeManual = !"false".equals(attr);
        }
    }

    private static void setRealTimePatchUpdate(EMMConfigVO vo, String attr) {
        if (!TextUtils.isEmpty(attr)) {
            vo.isRealTimePatchUpdate = !"false".equals(attr);
        }
    }

    private static void setIsExitApp(EMMConfigVO vo, String attr) {
        if (!TextUtils.isEmpty(attr)) {
            vo.isExitApp = !"false".equals(attr);
        }
    }


    public static EMMConfigVO getEMMConfigByXML(Context context) {
        // Resolves to <filesDir>/widget/config.xml. A file there takes precedence over the
        // packaged asset.
        String configPath = context.getFilesDir() + "/widget" + "/config.xml";
        File hotFixPath = new File(configPath);
        EMMConfigVO vo = new EMMConfigVO();
        InputStream inputStream = null;

        if (!hotFixPath.exists()) {
            //若设备内部存储不存在config.xml,加载包内置的config.xml到inputStream
            LogUtils.logDebug("box has no config.xml");
            try {
                // If the asset is also missing, inputStream stays null, parsing is skipped and the
                // default EMMConfigVO is returned.
                inputStream = context.getAssets().open("widget/config.xml");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            LogUtils.logDebug("box has config.xml");
            inputStream = FileUtils.getFileInputStream(configPath);
        }

        if (null != inputStream) {
            InputStream parserInputStream = null;

            try {
                //加密的config.xml 需要解密
                parserInputStream = decryptWidgetConfig(inputStream);

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(parserInputStream, "utf-8");
                boolean loop = true;
                // Walks every event until END_DOCUMENT and inspects only start tags, so nesting
                // does not matter and a recognised element is honoured wherever it appears.
                while (loop) {
                    int eType = parser.next();
                    switch (eType) {
                        case XmlPullParser.END_DOCUMENT:
                            loop = false;
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();

                            // The EMMConfig element carries all six settings as attributes. Absent
                            // attributes come back null and are ignored by the setters.
                            if ("EMMConfig".equals(tagName)) {
                                String baiduLocationAK = parser.getAttributeValue(null, "BaiduLocationAK");
                                setBaiduLocationAK(vo, baiduLocationAK);

                                String autoStartReport = parser.getAttributeValue(null, "AutoStartReport");
                                setAutoStartReport(vo, autoStartReport);

                                String showUpgradeAuto = parser.getAttributeValue(null, "ShowUpgradeAuto");
                                setShowUpgradeAuto(vo, showUpgradeAuto);

                                String showUpgradeManual = parser.getAttributeValue(null, "ShowUpgradeManual");
                                setShowUpgradeManual(vo, showUpgradeManual);

                                String realTimePatchUpdate = parser.getAttributeValue(null, "RealTimePatchUpdate");
                                setRealTimePatchUpdate(vo, realTimePatchUpdate);

                                String isExitApp = parser.getAttributeValue(null,"IsExitApp");
                                setIsExitApp(vo, isExitApp);

                            } else if ("BaiduLocationAK".equals(tagName)) {
                                String baiduLocationAK = parser.nextText();
                                setBaiduLocationAK(vo, baiduLocationAK);
                            } else if ("AutoStartReport".equals(tagName)) {
                                String autoStartReport = parser.nextText();
                                setAutoStartReport(vo, autoStartReport);
                            }
                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing runs even after a parse error. A close failure is printed and does not
                // stop vo from being returned.
                try {
                    if (null != parserInputStream) {
                        parserInputStream.close();
                    }
                    if (null != inputStream) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Logged whether or not a config file was found, so the defaults show in the debug log
        // too.
        LogUtils.logDebugO("baidu AK:" + vo.baiduLocationAK + " autoReport:" + vo.isAutoStartReport+ " autoShow:" + vo.isShowUpgradeAuto
                + " ManualShow:" + vo.isShowUpgradeManual + " realTime:"+ vo.isRealTimePatchUpdate + " isExitApp:"+ vo.isExitApp);

        return vo;
    }
}
