/*
 * On blur, validates the non-empty password confirmation and records whether it passes. A failing
 * value clears confirmPasswordValid and shows a toast, unless the fragment's ignoreFocusCheck is
 * set.
 */
package com.draberen.accounts;

import android.view.View;
import android.widget.Toast;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;

class ConfirmPasswordFocusListener implements View.OnFocusChangeListener {
  final PasswordInitFragment fragment;

  ConfirmPasswordFocusListener(PasswordInitFragment passwordinitfragment) {
    super();
    fragment = passwordinitfragment;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // An empty field is skipped, so leaving it blank neither sets nor clears the flag.
    if (!hasFocus && fragment.confirmPasswordInput.getText().toString().length() >= 1)
      if (CloudSyncCommonUtil.isValidPassword(fragment.confirmPasswordInput.getText().toString()))
        fragment.confirmPasswordValid = true;
      else if (!fragment.ignoreFocusCheck) {
        fragment.confirmPasswordValid = false;
        fragment.showToast(fragment.getString(R.string.passwordValidError), Toast.LENGTH_SHORT);
      }
  }
}
