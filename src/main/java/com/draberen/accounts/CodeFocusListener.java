/*
 * Receives focus changes of AccountInfoFragment's code field and keeps the fragment so that it can
 * read codeInput.
 */
package com.draberen.accounts;

import android.view.View;

class CodeFocusListener implements android.view.View.OnFocusChangeListener {
    
    final AccountInfoFragment fragment;

    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && fragment.codeInput.getText().length() < 1) {
        }
    }

    CodeFocusListener(AccountInfoFragment fragment) {
        this.fragment = fragment;
    }
}
