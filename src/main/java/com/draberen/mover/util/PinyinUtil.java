/*
 * Converts text to uppercase pinyin with pinyin4j. toPinyin gives space-separated syllables, and
 * toPinyinInitials gives one letter per character. Characters in U+4E00 to U+9FA5 are converted,
 * and every other character is copied as it is. If the library throws, both methods stop
 * converting and return what was built so far.
 */
package com.draberen.mover.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinUtil {

    /** get uppercase pinyin string  */
    public static String toPinyin(String s){
        // A null argument throws here, outside the try.
        char[] str = s.toCharArray();
        String[] strPinyin = new String[str.length];
        String result = "";
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        // Output is toneless lowercase with v standing for ü, then upper-cased on return.
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        int length = str.length;
        try {
            for (int j = 0; j < length; j++) {
                if (Character.toString(str[j]).matches("[\\u4E00-\\u9FA5]+")) {
                    // Characters with several readings take only the first one.
                    strPinyin = PinyinHelper.toHanyuPinyinStringArray(str[j], defaultFormat);
                    result += strPinyin[0];
                    // Only Chinese syllables are followed by a space. For example, 李a becomes "li
                    // a" and then LI A, while a李 becomes "ali " and then ALI.
                    result += " ";
                } else {
                    result += Character.toString(str[j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        // trim drops the trailing space left by a final Chinese character. An empty input returns
        // an empty string.
        return result.trim().toUpperCase();
    }

    /** get uppercase pinyin string initials  */
    public static String toPinyinInitials(String s){
        char[] str = s.toCharArray();
        String[] strPinyin = new String[str.length];
        StringBuilder sb = new StringBuilder();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        int length = str.length;
        try {
            for (int j = 0; j < length; j++) {
                String py = "";
                if (Character.toString(str[j]).matches("[\\u4E00-\\u9FA5]+")) {
                    strPinyin = PinyinHelper.toHanyuPinyinStringArray(str[j], defaultFormat);
                    // A null result from the library makes this line throw, which ends the loop
                    // with a partial result.
                    py += strPinyin[0];
                } else {
                    py += Character.toString(str[j]);
                }
                char[] pyInitial = py.toCharArray();
                // Keeps the first letter of each syllable or the character itself, so 张三 gives ZS
                // and Tom gives TOM.
                sb.append(pyInitial[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString().toUpperCase();
    }
}
