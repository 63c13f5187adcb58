/*
 * Re-runs refreshLoginState on each password edit, so the button state and the cached password
 * follow the text. Only onTextChanged does anything.
 */
package com.draberen.accounts;

import android.text.Editable;
import android.text.TextWatcher;

class LoginPasswordTextWatcher implements TextWatcher {
    final LoginFragment fragment;

    LoginPasswordTextWatcher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        this.fragment.refreshLoginState();
    }
}
