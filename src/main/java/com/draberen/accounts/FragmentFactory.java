/*
 * Maps a page id to a new fragment for the activity's page switching. Where the page class is
 * shown, the id equals its getPageId value (2177 for LoginFragment, 2178 for NoticeFragment).
 * Unknown ids return null, so callers must check before showing the result.
 */
package com.draberen.accounts;

import com.draberen.mover.SettingFragment;

public class FragmentFactory {
    public static BaseFragment createFragment(int pageCode) {
        switch (pageCode) {
            case 2177:
                return new LoginFragment();
            case 2178:
                return new NoticeFragment();
            case 2179:
                return new PasswordInitFragment();
            case 2180:
                return new RegisterFragment();
            case 2181:
                return new UserPromptFragment();
            case 2182:
                return new SettingFragment();
            case 2183:
                return new AccountInfoFragment();
            default:
                return null;
        }
    }
}
