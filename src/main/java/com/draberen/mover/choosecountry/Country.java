/*
 * Model of one selectable country, built from a "name,code" string, with a pinyin sort key that
 * drives both ordering and the section letter; compareTo orders countries by that key using a
 * Chinese-locale Collator.
 */
package com.draberen.mover.choosecountry;

import android.text.TextUtils;

import com.draberen.mover.util.PinyinUtil;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

public class Country implements Serializable, Comparable {
    /**
     * Shared by all instances, so every comparison follows the same Chinese-locale collation rules
     * for the pinyin keys.
     */
    private static final Collator collator = Collator.getInstance(Locale.CHINA);

    public boolean showHeader;
    public int position = -1;

    public String name;
    public String code;
    public String sortKey;
    public String pinyin;
    public String headerLetter;

    public Country() {
        this.name = null;
        this.code = null;
        this.sortKey = null;
        this.pinyin = null;
        this.headerLetter = null;
    }

    // data has the form "name,code"
    public Country(String data) {
        // Empty or null input leaves every field null; otherwise split[1] is read, so the text
        // needs a comma followed by the code.
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split(",");
            this.name = split[0];
            this.code = split[1];
            this.sortKey = PinyinUtil.toPinyin(this.name);
            this.pinyin = PinyinUtil.toPinyinInitials(this.name);
            // The section letter is the first character of the full pinyin key, not of the
            // initials stored in pinyin.
            this.headerLetter = this.sortKey.substring(0, 1);
        }
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Country) {
            String otherSortKey = ((Country) o).sortKey;
            return collator.compare(this.sortKey, otherSortKey);
        } else {
            // Non-Country arguments are reported as equal instead of throwing.
            return 0;
        }
    }
}
