package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Pinyin forms of names that the tasks store beside them (the *_pinyin_initial and
 * *_pinyin_full columns) and search with SQL LIKE:
 * <ul>
 * <li>initial form: the first letters of the syllables, e.g. 张三 gives "zs", matched by
 * LIKE '%kw%';</li>
 * <li>full form: '$' followed by the syllables from each syllable to the end, e.g. 张三 gives
 * "$zhangsan$san", so LIKE '%$kw%' finds "zhangsan", "zhangs" and "san" but not "hangs".</li>
 * </ul>
 * A run of letters or digits counts as one syllable. Characters with several readings give
 * several forms, joined by '|' (at most {@link #MAX_READINGS}). Everything is lower case; a null
 * or empty text gives "". The Chinese-to-pinyin table is pinyin4j's.
 */
public class SearchUtils {
    private static final int MAX_READINGS = 8;
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Loads the pinyin table ahead of the first search. */
    public static void init(Context context) {
        readings('\u4e2d');
    }

    public static String initialSearchableString(String text) {
        Set<String> forms = new LinkedHashSet<>();
        for (List<String> syllables : combinations(text)) {
            StringBuilder builder = new StringBuilder();
            for (String syllable : syllables) {
                builder.append(syllable.charAt(0));
            }
            forms.add(builder.toString());
        }
        return TextUtils.join("|", forms);
    }

    public static String fullSearchableString(String text) {
        Set<String> forms = new LinkedHashSet<>();
        for (List<String> syllables : combinations(text)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < syllables.size(); i++) {
                builder.append('$');
                for (int j = i; j < syllables.size(); j++) {
                    builder.append(syllables.get(j));
                }
            }
            forms.add(builder.toString());
        }
        return TextUtils.join("|", forms);
    }

    /**
     * Where keyword matches in text: as a piece of the text (ignoring case), as the initials of
     * consecutive characters, or as their full pinyin (the last syllable may be cut short).
     * Returns the first and last matched character, or null.
     */
    public static Range rangeOfKeyword(String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        String key = keyword.toLowerCase(Locale.ROOT);
        int index = text.toLowerCase(Locale.ROOT).indexOf(key);
        if (index >= 0) {
            return new Range(index, index + key.length() - 1);
        }
        List<List<String>> readings = new ArrayList<>(text.length());
        for (int i = 0; i < text.length(); i++) {
            readings.add(readings(text.charAt(i)));
        }
        for (int start = 0; start < text.length(); start++) {
            int end = matchInitials(readings, start, key);
            if (end < 0) {
                end = matchFull(readings, start, key, 0);
            }
            if (end >= 0) {
                return new Range(start, end);
            }
        }
        return null;
    }

    private static int matchInitials(List<List<String>> readings, int start, String key) {
        if (start + key.length() > readings.size()) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            boolean found = false;
            for (String reading : readings.get(start + i)) {
                found |= reading.charAt(0) == key.charAt(i);
            }
            if (!found) {
                return -1;
            }
        }
        return start + key.length() - 1;
    }

    /** Last character of a full-pinyin match of key[offset..] starting at pos, or -1. */
    private static int matchFull(List<List<String>> readings, int pos, String key, int offset) {
        if (pos >= readings.size()) {
            return -1;
        }
        String rest = key.substring(offset);
        for (String reading : readings.get(pos)) {
            if (reading.startsWith(rest)) {
                return pos;
            }
            if (rest.startsWith(reading)) {
                int end = matchFull(readings, pos + 1, key, offset + reading.length());
                if (end >= 0) {
                    return end;
                }
            }
        }
        return -1;
    }

    /** Syllable lists of text, one per combination of readings (the first readings first). */
    private static List<List<String>> combinations(String text) {
        List<List<String>> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        result.add(new ArrayList<String>());
        StringBuilder word = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (c < 0x80 && Character.isLetterOrDigit(c)) {
                word.append(Character.toLowerCase(c));
                continue;
            }
            if (word.length() > 0) {
                result = extend(result, Collections.singletonList(word.toString()));
                word.setLength(0);
            }
            if (c >= 0x80 && Character.isLetterOrDigit(c)) {
                result = extend(result, readings(c));
            }
        }
        return result;
    }

    private static List<List<String>> extend(List<List<String>> combinations, List<String> readings) {
        List<List<String>> next = new ArrayList<>();
        for (List<String> combination : combinations) {
            for (String reading : readings) {
                if (next.size() < MAX_READINGS) {
                    List<String> extended = new ArrayList<>(combination);
                    extended.add(reading);
                    next.add(extended);
                }
            }
        }
        return next;
    }

    /** Distinct toneless readings of a Chinese character; any other character reads as itself. */
    private static List<String> readings(char c) {
        List<String> result = new ArrayList<>();
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (pinyins != null) {
                for (String pinyin : pinyins) {
                    if (!result.contains(pinyin) && !pinyin.isEmpty()) {
                        result.add(pinyin);
                    }
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
        if (result.isEmpty()) {
            result.add(String.valueOf(Character.toLowerCase(c)));
        }
        return result;
    }

    /** A matched range of characters, both ends included. */
    public static class Range {
        private final int start;
        private final int end;

        Range(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }
}
