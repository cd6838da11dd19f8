package com.zenlelix.launcher.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of app titles, for the drawer's index letters and search; pinyin4j does the look-up.
 */
public final class PinyinHelper {
    private static PinyinHelper instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /** The first reading of a Han character, or null for any other character. */
    private String syllable(char c) {
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** The text with each Han character as its syllable, set apart by spaces: "QQ音乐" gives "QQ yin yue". */
    public String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String syllable = syllable(text.charAt(i));
            if (syllable == null) {
                sb.append(text.charAt(i));
            } else {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                    sb.append(' ');
                }
                sb.append(syllable).append(' ');
            }
        }
        return sb.toString().trim();
    }

    /** The upper-case first letter of the title's pinyin, or its first character when that is no letter. */
    public String toIndexLetter(String title) {
        String text = title == null ? "" : title.trim();
        if (text.isEmpty()) {
            return "";
        }
        String syllable = syllable(text.charAt(0));
        return (syllable == null ? text.substring(0, 1) : syllable.substring(0, 1)).toUpperCase();
    }
}
