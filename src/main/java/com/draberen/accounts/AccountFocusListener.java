/*
 * Keeps the fragment's login gate in step with focus on the account field. Gaining focus in phone
 * mode redraws the country prefix. Losing focus checks the combined account text and clears
 * loginEnabled when that text is empty or is neither an email nor a phone number. This listener
 * only ever clears the flag.
 */
package com.draberen.accounts;

import android.text.TextUtils;
import android.view.View;

import com.draberen.mover.util.CloudSyncCommonUtil;

class AccountFocusListener implements View.OnFocusChangeListener {
    final LoginFragment fragment;

    AccountFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // On gaining focus in phone login, this shows the country code prefix.
        if (hasFocus && this.fragment.isPhoneLogin()) {
            this.fragment.refreshCountryView();
        }
        if (!hasFocus) {
            String account = this.fragment.getAccountInput();
            if (TextUtils.isEmpty(account)) {
                this.fragment.loginEnabled = false;
            } else if (!CloudSyncCommonUtil.isEmail(account) && !CloudSyncCommonUtil.isPhoneNumber(account)) {
                this.fragment.loginEnabled = false;
            }
        }
    }
}
