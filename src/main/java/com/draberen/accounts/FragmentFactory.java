package com.draberen.accounts;

import com.draberen.mover.SettingFragment;

public class FragmentFactory {
    /**
     * Maps page codes 2177 to 2183 to new fragment instances. Any other code returns null, so
     * callers must handle null. Each code must equal the getPageId of the fragment it creates.
     */
    public static BaseFragment createFragment(int pageCode) {
        BaseFragment fragment = null;
        switch (pageCode) {
            case 2177:
                fragment = new LoginFragment();
                return fragment;
            case 2178:
                fragment = new NoticeFragment();
                return fragment;
            case 2179:
                fragment = new PasswordInitFragment();
                return fragment;
            case 2180:
                fragment = new RegisterFragment();
                return fragment;
            case 2181:
                fragment = new UserPromptFragment();
                return fragment;
            case 2182:
                fragment = new SettingFragment();
                return fragment;
            case 2183:
                fragment = new AccountInfoFragment();
                return fragment;
            default:
                return fragment;
        }
    }
}
