package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds web addresses in a text (a server's close hints may name the replacement version's page). */
public class HttpMatchUtils {

    private static final Pattern URL = Pattern.compile("(?i)https?://[-a-z0-9+&@#/%?=~_|!:,.;]*[-a-z0-9+&@#/%=~_|]");

    /** The addresses in the text, in order. */
    public static LinkedList<String> getUrlFromString(String text) {
        LinkedList<String> urls = new LinkedList<String>();
        Matcher m = URL.matcher(text == null ? "" : text);
        while (m.find()) {
            urls.add(m.group());
        }
        return urls;
    }
}
