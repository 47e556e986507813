/*
 * One shared instance holds a single pinyin4j output format, set up once in the private
 * constructor. getSelling converts text one char at a time with that format.
 */
package cn.rongcloud.rce.ui.register;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in lower-case pinyin without tones ("中国" gives "zhongguo"); other
 * characters are kept as they are. The table is pinyin4j's.
 */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String getSelling(String chs) {
        StringBuilder builder = new StringBuilder();
        // chs must not be null, since toCharArray on null throws NullPointerException.
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // Chars that are not Chinese, such as Latin letters or digits, give null here, so
                // they fall through to being kept as they are.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination.
            }
            if (pinyins != null && pinyins.length > 0) {
                // A char with several readings uses only the first one pinyin4j lists.
                builder.append(pinyins[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
