/*
 * Keeps the next button's label in step with the verification code field on every text change, in
 * phone and email modes only. NextStepClickListener reads that label to decide between requesting
 * a code and submitting the change.
 */
package com.draberen.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.draberen.mover.R;

class CodeInputWatcher implements TextWatcher {
    
    final AccountInfoFragment fragment;

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if ("modify_phone".equals(fragment.modifyFlag) || "modify_email".equals(fragment.modifyFlag)) {
            String code = fragment.codeInput.getText().toString();
            // sendCount above zero means a code was already requested. A code of 6 or more
            // characters turns the label into done and stores the code. For example, "12345"
            // brings back the countdown while codeTimer runs, and without a timer the label offers
            // resend.
            if (fragment.sendCount > 0) {
                if (code.length() >= 6) {
                    fragment.resumeVerificationButton(2, false);
                    fragment.verificationCode = code;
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
                fragment.verificationCode = code;
            } else {
                fragment.nextButton.setText(fragment
                        .getString(R.string.getVerificationCode));
            }
        }
    }

    CodeInputWatcher(AccountInfoFragment fragment) {
        this.fragment = fragment;
    }
}
