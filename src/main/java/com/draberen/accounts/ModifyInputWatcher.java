/*
 * Checks the new phone or email again on each text change and enables the next button only while
 * the value is valid. Enabled buttons use alpha 1.0 and disabled ones 0.3.
 */
package com.draberen.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;

class ModifyInputWatcher implements TextWatcher {
    final AccountInfoFragment fragment;

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if ("modify_phone".equals(fragment.modifyFlag)) {
            if (CloudSyncCommonUtil.isPhoneNumber(fragment.newInfoInput
                    .getText().toString())) {
                fragment.nextButton.setEnabled(true);
                fragment.nextButton.setAlpha(1.0F);
                // A valid value also resets the label to get code, so after any edit the next
                // click of NextStepClickListener requests a new code instead of submitting.
                fragment.nextButton.setText(fragment
                        .getString(R.string.getVerificationCode));
            } else {
                fragment.nextButton.setEnabled(false);
                fragment.nextButton.setAlpha(0.3F);
            }
        } else if ("modify_email".equals(fragment.modifyFlag)) {
            // Email mode hides the error icon on every edit and checks the trimmed text. A valid
            // email sets both emailDirty and emailValid.
            fragment.editErrorIcon.setVisibility(View.GONE);
            if (CloudSyncCommonUtil.isEmail(fragment.newInfoInput
                    .getText().toString().trim())) {
                fragment.emailDirty = true;
                fragment.emailValid = true;
                fragment.nextButton.setEnabled(true);
                fragment.nextButton.setAlpha(1.0F);
                fragment.nextButton.setText(fragment
                        .getString(R.string.getVerificationCode));
            } else {
                fragment.nextButton.setEnabled(false);
                fragment.nextButton.setAlpha(0.3F);
            }
        }
    }

    ModifyInputWatcher(AccountInfoFragment fragment) {
        this.fragment = fragment;
    }
}
