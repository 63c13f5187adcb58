/*
 * Holds attribute id arrays for custom views. Each array comes with int constants giving every
 * attribute's position in it. Each constant must match its attribute's place in the array named by
 * its prefix: ItemCheck_itemCheckIcon is 1 because R.attr.itemCheckIcon is second in ItemCheck.
 * Reordering or inserting an attribute means renumbering every constant for that array.
 */
package com.draberen.mover;

/**
 * Contains definitions for all styleable attributes.
 */
public final class Styleables {
    /**
     * Six attributes at positions 0 to 5. The constants below follow the same order.
     */
    public static final int[] ItemCheck = {
        R.attr.itemCheckGravity, R.attr.itemCheckIcon, R.attr.itemCheckTitle,
        R.attr.itemCheckSummary, R.attr.itemCheckTitleSize, R.attr.itemCheckSummarySize
    };
    public static final int ItemCheck_itemCheckGravity = 0;
    public static final int ItemCheck_itemCheckIcon = 1;
    public static final int ItemCheck_itemCheckTitle = 2;
    public static final int ItemCheck_itemCheckSummary = 3;
    public static final int ItemCheck_itemCheckTitleSize = 4;
    public static final int ItemCheck_itemCheckSummarySize = 5;
    /**
     * Seven attributes. ItemSwitch_itemSwitchTitleColor, the last one, is 6.
     */
    public static final int[] ItemSwitch = {
        R.attr.itemSwitchIcon, R.attr.itemSwitchTitle, R.attr.itemSwitchSummary,
        R.attr.itemSwitchIsEnable, R.attr.itemSwitchTitleSize, R.attr.itemSwitchSummarySize,
        R.attr.itemSwitchTitleColor
    };
    public static final int ItemSwitch_itemSwitchIcon = 0;
    public static final int ItemSwitch_itemSwitchTitle = 1;
    public static final int ItemSwitch_itemSwitchSummary = 2;
    public static final int ItemSwitch_itemSwitchIsEnable = 3;
    public static final int ItemSwitch_itemSwitchTitleSize = 4;
    public static final int ItemSwitch_itemSwitchSummarySize = 5;
    public static final int ItemSwitch_itemSwitchTitleColor = 6;
    /**
     * Ten attributes. The constants below are listed alphabetically, not in array order; for
     * example, ItemText_itemTextArrow is 7 because itemTextArrow is eighth in the array.
     */
    public static final int[] ItemText = {
        R.attr.itemTextGravity, R.attr.itemTextIcon, R.attr.itemTextTitle, R.attr.itemTextSummary,
        R.attr.itemTextShowArrow, R.attr.itemTextSubTitle, R.attr.itemTextSubTitleFontSize,
        R.attr.itemTextArrow, R.attr.itemTextTitleMaxWidth, R.attr.itemTextClickable
    };
    public static final int ItemText_itemTextArrow = 7;
    public static final int ItemText_itemTextClickable = 9;
    public static final int ItemText_itemTextGravity = 0;
    public static final int ItemText_itemTextIcon = 1;
    public static final int ItemText_itemTextShowArrow = 4;
    public static final int ItemText_itemTextSubTitle = 5;
    public static final int ItemText_itemTextSubTitleFontSize = 6;
    public static final int ItemText_itemTextSummary = 3;
    public static final int ItemText_itemTextTitle = 2;
    public static final int ItemText_itemTextTitleMaxWidth = 8;
    /**
     * Three attributes, with titles at 0, summary at 1 and isEnable at 2. The constants below list
     * them in reverse.
     */
    public static final int[] SettingItemSwitch = {
        R.attr.titles, R.attr.summary, R.attr.isEnable
    };
    public static final int SettingItemSwitch_isEnable = 2;
    public static final int SettingItemSwitch_summary = 1;
    public static final int SettingItemSwitch_titles = 0;
    /**
     * Five attributes. The constants below are alphabetical, so background_switch, at position 0,
     * comes third among them.
     */
    public static final int[] SwitchView = {
        R.attr.background_switch, R.attr.background_act, R.attr.background_inact, R.attr.text_on,
        R.attr.text_off
    };
    public static final int SwitchView_background_act = 1;
    public static final int SwitchView_background_inact = 2;
    public static final int SwitchView_background_switch = 0;
    public static final int SwitchView_text_off = 4;
    public static final int SwitchView_text_on = 3;
    /**
     * Nine attributes. The constants below are alphabetical, with screenTitle at 0 and okTextSize
     * at 8.
     */
    public static final int[] Title = {
        R.attr.screenTitle, R.attr.titleColor, R.attr.titleSize, R.attr.backText,
        R.attr.backTextColor, R.attr.backTextSize, R.attr.okText, R.attr.okTextColor,
        R.attr.okTextSize
    };
    public static final int Title_backText = 3;
    public static final int Title_backTextColor = 4;
    public static final int Title_backTextSize = 5;
    public static final int Title_okText = 6;
    public static final int Title_okTextColor = 7;
    public static final int Title_okTextSize = 8;
    public static final int Title_screenTitle = 0;
    public static final int Title_titleColor = 1;
    public static final int Title_titleSize = 2;
}
