package com.draberen.accounts;

import android.view.View;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;

/**
 * The button's current label is the step state. Get-code or resend requests a code and done
 * submits; any other label, such as the countdown, does nothing.
 */
class NextStepClickListener implements android.view.View.OnClickListener {
    final AccountInfoFragment fragment;
    public void onClick(View view) {
        CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment", (new
                StringBuilder()).append("onClick() next button ...").
                append(fragment.isRequesting).toString());
        if (fragment.isRequesting) {
            CloudSyncCommonUtil.logDebug("SettingAccountInfoFragment",
                    "Modifying account information, please wait...");
        } else {
            // Set before dispatch, so a second click while submitting is only logged.
            fragment.isRequesting = true;
            if ("modify_phone".equals(fragment.modifyFlag)) {
                String s = fragment.nextButton.getText().toString();
                String s1 = fragment.newInfoInput.getText()
                        .toString();
                if (fragment.getString(R.string.getVerificationCode)
                        .equals(s)
                        || fragment.getString(R.string.resend).equals(s)) {
                    // The phone flow sends the untrimmed number. The button stays dimmed and
                    // disabled until a later label change enables it again.
                    fragment.requestVerificationCode(new Object[]{
                            s1
                    });
                    fragment.nextButton.setEnabled(false);
                    fragment.nextButton.setAlpha(0.3F);
                } else if (fragment.getString(R.string.done).equals(s)) {
                    fragment.hideKeyboard();
                    fragment.changePhone(s1, fragment.verificationCode);
                }
            } else if ("modify_email".equals(fragment.modifyFlag)) {
                String s2 = fragment.nextButton.getText().toString();
                String s3 = fragment.newInfoInput.getText()
                        .toString();
                if (fragment.getString(R.string.getVerificationCode)
                        .equals(s2)
                        || fragment.getString(R.string.resend).equals(s2)) {
                    // The email flow fetches protection info instead of passing on the typed
                    // address.
                    fragment.fetchProtectionInfo();
                    fragment.nextButton.setEnabled(false);
                    fragment.nextButton.setAlpha(0.3F);
                } else if (fragment.getString(R.string.done).equals(s2)) {
                    fragment.hideKeyboard();
                    fragment.changeEmail(s3, fragment.verificationCode);
                }
            }
        }
    }


    NextStepClickListener(AccountInfoFragment accountInfoFragment1) {
        fragment = accountInfoFragment1;
    }
}
