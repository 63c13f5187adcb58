/*
 * Checks the new phone or email when its field loses focus, unless ignoreFocusCheck is set.
 * Gaining focus, or losing it while the field is empty, does nothing.
 */
package com.draberen.accounts;

import android.view.View;
import android.widget.Toast;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;

class InputFocusListener implements android.view.View.OnFocusChangeListener {
    final AccountInfoFragment fragment;
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && fragment.newInfoInput.getText().length() < 1) {
        } else {
            if (!hasFocus) {
                // The text is checked untrimmed. An invalid phone only shows editErrorIcon, while
                // an invalid email marks emailValid false and shows a short toast without the
                // icon.
                if ("modify_phone".equals(fragment.modifyFlag)) {
                    if (!CloudSyncCommonUtil.isPhoneNumber(fragment.newInfoInput
                            .getText().toString())
                            && !fragment.ignoreFocusCheck) {
                        fragment.editErrorIcon.setVisibility(View.VISIBLE);
                    }
                } else if ("modify_email".equals(fragment.modifyFlag))
                    if (!CloudSyncCommonUtil.isEmail(fragment.newInfoInput
                            .getText().toString()) &&
                            !fragment.ignoreFocusCheck) {
                        fragment.emailValid = false;
                        fragment.showToast(
                                fragment.getString(R.string.emailValidError),
                                Toast.LENGTH_SHORT);
                    }
            }
    
        }
    }

    InputFocusListener(AccountInfoFragment fragment) {
        this.fragment = fragment;
    }
}
