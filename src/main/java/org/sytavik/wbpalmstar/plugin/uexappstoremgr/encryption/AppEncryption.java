/*
 * Rebuilds a string in three passes: drop every '-', reverse the rest while inserting '-' before
 * reversed characters 8, 12, 16 and 20, then map each letter a–f and digit 0–9 through fixed
 * tables. A 32-character input thus comes back as 36 characters grouped 8-4-4-4-12, and any other
 * character passes through unchanged.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption;

public class AppEncryption {

    public static String decodeStr(String encodeStr) {
        char table_s[] = { 'd', 'b', 'e', 'a', 'f', 'c'};
        char table_i[] = { '2', '4', '0', '9', '7', '1', '5', '8', '3', '6'};
        String retinalStr = "";
        String s = "";
        // filter '-'
        for (int i = 0; i < encodeStr.length(); i++) {
            if (encodeStr.charAt(i) != '-') {
                s += encodeStr.charAt(i);
            }
        }
        // reverse
        for (int i = 0; i < s.length(); i++) {
            if (i == 8 || i == 12 || i == 16 || i == 20) {
                retinalStr += "-";
            }
            retinalStr += s.charAt(s.length() - i - 1);
        }

        s = "";
        for (int i = 0; i < retinalStr.length(); i++) {
            int index = retinalStr.charAt(i);
            if (index >= 'a' && index <= 'f') {
                index -= 'a';
                index  = table_s[index];
            }else if (index >= '0' && index <= '9') {
                index -= '0';
                index =  table_i[index];
            }

            s += (char) index;
        }

        return s;
    }
}
