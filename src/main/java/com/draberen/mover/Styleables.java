package com.draberen.mover;

/**
 * Contains definitions for all styleable attributes.
 */
public final class Styleables {
    /**
     * Each array lists attribute ids in ascending order, as obtainStyledAttributes requires; keep
     * that order when adding ids.
     */
    public static final int[] ItemCheck = {
        2130771994, 2130771995, 2130771996, 2130771997,
        2130771998, 2130771999
    };
    /**
     * Index constants are positions in the array above, used to read the TypedArray it returns,
     * not attribute ids.
     */
    public static final int ItemCheck_itemCheckGravity = 0;
    public static final int ItemCheck_itemCheckIcon = 1;
    public static final int ItemCheck_itemCheckTitle = 2;
    public static final int ItemCheck_itemCheckSummary = 3;
    public static final int ItemCheck_itemCheckTitleSize = 4;
    public static final int ItemCheck_itemCheckSummarySize = 5;
    public static final int[] ItemSwitch = {
        2130771987, 2130771988, 2130771989, 2130771990,
        2130771991, 2130771992, 2130771993
    };
    public static final int ItemSwitch_itemSwitchIcon = 0;
    public static final int ItemSwitch_itemSwitchTitle = 1;
    public static final int ItemSwitch_itemSwitchSummary = 2;
    public static final int ItemSwitch_itemSwitchIsEnable = 3;
    public static final int ItemSwitch_itemSwitchTitleSize = 4;
    public static final int ItemSwitch_itemSwitchSummarySize = 5;
    public static final int ItemSwitch_itemSwitchTitleColor = 6;
    public static final int[] ItemText = {
        2130771977, 2130771978, 2130771979, 2130771980,
        2130771981, 2130771982, 2130771983, 2130771984,
        2130771985, 2130771986
    };
    /**
     * These indexes follow array position, not declaration order: gravity is 0, title 2, clickable
     * 9. Changing the array means renumbering them.
     */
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
    public static final int[] SettingItemSwitch = {
        2130772005, 2130772006, 2130772007
    };
    public static final int SettingItemSwitch_isEnable = 2;
    public static final int SettingItemSwitch_summary = 1;
    public static final int SettingItemSwitch_titles = 0;
    public static final int[] SwitchView = {
        2130772000, 2130772001, 2130772002, 2130772003,
        2130772004
    };
    /**
     * The same rule applies here: background_switch is index 0 although it is declared third.
     */
    public static final int SwitchView_background_act = 1;
    public static final int SwitchView_background_inact = 2;
    public static final int SwitchView_background_switch = 0;
    public static final int SwitchView_text_off = 4;
    public static final int SwitchView_text_on = 3;
    public static final int[] Title = {
        2130771968, 2130771969, 2130771970, 2130771971,
        2130771972, 2130771973, 2130771974, 2130771975,
        2130771976
    };
    /**
     * screenTitle is index 0; the back-text group takes 3 to 5 and the ok-text group 6 to 8.
     */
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
