/*
 * Does for RegisterFragment what CodeInputWatcher does for AccountInfoFragment: on every change to
 * the registration code field it updates the next button label and stores a complete code in
 * fragment.code. Unlike that watcher, it trims the text and has no mode check.
 */
package com.draberen.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.draberen.mover.R;

class RegisterCodeWatcher implements TextWatcher {

    final RegisterFragment fragment;

    RegisterCodeWatcher(RegisterFragment registerFragment) {
        fragment = registerFragment;
    }

    public void beforeTextChanged(CharSequence charSequence, int i,
                                  int i1, int i2) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String code = fragment.verificationCodeInput.getText().toString()
                .trim();
        // sendCount above zero means a code was already requested. A non-null codeTimer means the
        // resend timer is running, so a short code brings the countdown label back.
        if (fragment.sendCount > 0) {
            // Six characters after trimming count as complete, so "123456 " turns the label into
            // done.
            if (code.length() >= 6) {
                fragment.resumeVerificationButton(2, false);
                fragment.code = code;
                fragment.resendPending = false;
            } else if (fragment.codeTimer != null) {
                fragment.resendPending = true;
                fragment.verificationNotice.setVisibility(View.VISIBLE);
                fragment.showCountdown();
            } else {
                fragment.nextButton
                        .setText(fragment.getString(R.string.resend));
            }
        } else if (code.length() >= 6) {
            fragment.resumeVerificationButton(2, false);
            fragment.code = code;
        } else {
            fragment.nextButton.setText(fragment
                    .getString(R.string.getVerificationCode));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
