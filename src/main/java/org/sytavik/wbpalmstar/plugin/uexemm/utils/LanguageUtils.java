/*
 * Builds a "language-country" tag such as "zh-CN". The application's resource configuration is
 * preferred, and the JVM default locale is the fallback.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 *获取当前手机语言
 * 
 */
public class LanguageUtils {

    /**
     * 返回系统语言 语言代码-国家代码
     * 例如: zh-CN
     * 
     *
     * @return
     */
    private static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        // A locale with no country gives a trailing dash, for example "en-".
        return locale.getLanguage()+"-"+locale.getCountry();
    }

    /**
     * 获取当前应用 语言 语言代码-国家代码
     * 例如: zh-CN
     */
    private static String getAppLanguage (Context context) {//获取当前应用 设置的语言
        Configuration configuration = context.getApplicationContext().getResources().getConfiguration();
        // Hands off to the Locale overload, so both paths format the tag the same way.
        return getAppLanguage(configuration.locale);
    }

    private static String getAppLanguage (Locale locale) {
        return locale.getLanguage()+"-"+locale.getCountry();
    }


    /**
     * 获取语言设置
     * 优先获取App的语言设置，如无 获取系统语言设置
     * @param context
     * @return
     */
    public static String getLanguage (Context context) {
        String appLanguage = getAppLanguage(context);
        // The system default is used only when the app tag is empty.
        if (TextUtils.isEmpty(appLanguage)) {
            appLanguage = getSystemLanguage();
        }
        return appLanguage;
    }



}
