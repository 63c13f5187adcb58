/*
 * When the password field loses focus holding text that breaks the password rule, loginEnabled is
 * cleared. An empty password is left to refreshLoginState, and this listener never sets the flag
 * true.
 */
package com.draberen.accounts;

import android.text.TextUtils;
import android.view.View;

import com.draberen.mover.util.CloudSyncCommonUtil;

class LoginPasswordFocusListener implements View.OnFocusChangeListener {
    final LoginFragment fragment;

    LoginPasswordFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String pwd = this.fragment.passwordInput.getText().toString();
            if (!TextUtils.isEmpty(pwd) && !CloudSyncCommonUtil.isValidPassword(pwd)) {
                this.fragment.loginEnabled = false;
            }
        }
    }
}
