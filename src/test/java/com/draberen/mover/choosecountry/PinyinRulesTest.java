/*
 * Checks PinyinUtil's spelling and initials, the order and header letters that Country takes from
 * them, and ChooseCountryActivity's initials matching against a sort key.
 */
package com.draberen.mover.choosecountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draberen.mover.util.PinyinUtil;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinRulesTest {

    @Test
    public void chineseIsSpelledInUpperCaseSyllablesAndOtherCharactersAreKept() {
        // Each Chinese character becomes an upper-case syllable and other characters are kept
        // upper-cased as their own token, so "中国a" gives "ZHONG GUO A" and the initials "ZGA".
        assertEquals("ZHONG GUO", PinyinUtil.toPinyin("中国"));
        assertEquals("ZG", PinyinUtil.toPinyinInitials("中国"));
        assertEquals("ZHONG GUO A", PinyinUtil.toPinyin("中国a"));
        assertEquals("ZGA", PinyinUtil.toPinyinInitials("中国a"));
    }

    @Test
    public void countriesSortByPinyinAndTakeTheirHeaderFromIt() {
        // Country parses "name,code"; the list sorts by pinyin (AFH, BX, CHAD, ZG) and takes its
        // header letter from the pinyin's first letter.
        assertEquals(Arrays.asList("阿富汗 A AFH", "巴西 B BX", "Chad C CHAD", "中国 Z ZG"),
                Stream.of("中国,+86", "Chad,+235", "巴西,+55", "阿富汗,+93").map(Country::new).sorted()
                        .map(c -> c.name + " " + c.headerLetter + " " + c.pinyin).collect(Collectors.toList()));
    }

    /**
     * Only sortKey is set, which is all that matchesPinyinInitials reads here.
     */
    private static boolean matches(String sortKey, String typed) {
        Country country = new Country();
        country.sortKey = sortKey;
        return ChooseCountryActivity.matchesPinyinInitials(country, typed);
    }

    @Test
    public void initialsMatchSyllableStartsInOrder() {
        // Typed text is consumed as prefixes of the syllables, in order, and may skip syllables:
        // "ZHUA" is Z of ZHONG plus HUA. "HG" fails because no syllable starts with H, "ZGX" fails
        // because X is left over, and lower case does not match.
        assertTrue(matches("ZHONG GUO", "ZG"));
        assertTrue(matches("ZHONG GUO", "ZHG"));
        assertTrue(matches("ZHONG GUO", "ZHONGGUO"));
        assertTrue(matches("ZHONG GUO", "GUO"));
        assertTrue(matches("ZHONG HUA", "ZHUA"));
        assertFalse(matches("ZHONG GUO", "HG"));
        assertFalse(matches("ZHONG GUO", "ZGX"));
        assertFalse(matches("ZHONG GUO", "zg"));
    }
}
