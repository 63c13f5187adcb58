/*
 * On blur, validates the non-empty password field and sets passwordValid. A failure clears the
 * flag and shows a toast, unless ignoreFocusCheck is set.
 */
package com.draberen.accounts;

import android.view.View;
import android.widget.Toast;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;

class PasswordFocusListener implements View.OnFocusChangeListener {
  final PasswordInitFragment fragment;

  PasswordFocusListener(PasswordInitFragment passwordinitfragment) {
    super();
    fragment = passwordinitfragment;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // Empty text is skipped, so the flag keeps its earlier value.
    if (!hasFocus && fragment.passwordInput.getText().toString().length() >= 1)
      if (CloudSyncCommonUtil.isValidPassword(fragment.passwordInput.getText().toString()))
        fragment.passwordValid = true;
      else if (!fragment.ignoreFocusCheck) {
        fragment.passwordValid = false;
        fragment.showToast(fragment.getString(R.string.passwordValidError), Toast.LENGTH_SHORT);
      }
  }
}
