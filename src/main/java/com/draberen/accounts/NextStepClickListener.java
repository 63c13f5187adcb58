/*
 * Click handler for the next button that picks its action by comparing the button's current label
 * with the get-code, resend and done strings. Phone mode requests a code for the typed number,
 * email mode calls fetchProtectionInfo, and done submits the value with the stored verification
 * code.
 */
package com.draberen.accounts;

import android.view.View;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;

class NextStepClickListener implements android.view.View.OnClickListener {
    final AccountInfoFragment fragment;
    public void onClick(View view) {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment",
                "onClick() next button ..." + fragment.isRequesting);
        // isRequesting is set before any action and this listener never clears it, so later clicks
        // only log until something else resets the flag, such as onDestroy.
        if (fragment.isRequesting) {
            CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment",
                    "Modifying account information, please wait...");
        } else {
            fragment.isRequesting = true;
            if ("modify_phone".equals(fragment.modifyFlag)) {
                String buttonText = fragment.nextButton.getText().toString();
                String phone = fragment.newInfoInput.getText()
                        .toString();
                if (fragment.getString(R.string.getVerificationCode)
                        .equals(buttonText)
                        || fragment.getString(R.string.resend).equals(buttonText)) {
                    fragment.requestVerificationCode(new Object[]{
                            phone
                    });
                    // The button is disabled right after the request, and from then on the
                    // countdown and code watchers set its label.
                    fragment.nextButton.setEnabled(false);
                    fragment.nextButton.setAlpha(0.3F);
                } else if (fragment.getString(R.string.done).equals(buttonText)) {
                    fragment.hideKeyboard();
                    fragment.changePhone(phone, fragment.verificationCode);
                }
            } else if ("modify_email".equals(fragment.modifyFlag)) {
                String buttonText = fragment.nextButton.getText().toString();
                String email = fragment.newInfoInput.getText()
                        .toString();
                if (fragment.getString(R.string.getVerificationCode)
                        .equals(buttonText)
                        || fragment.getString(R.string.resend).equals(buttonText)) {
                    fragment.fetchProtectionInfo();
                    fragment.nextButton.setEnabled(false);
                    fragment.nextButton.setAlpha(0.3F);
                } else if (fragment.getString(R.string.done).equals(buttonText)) {
                    // The keyboard is hidden before submitting. A label that matches none of the
                    // three strings, such as the countdown text, means the click only sets
                    // isRequesting.
                    fragment.hideKeyboard();
                    fragment.changeEmail(email, fragment.verificationCode);
                }
            }
        }
    }


    NextStepClickListener(AccountInfoFragment fragment) {
        this.fragment = fragment;
    }
}
