/*
 * Updates the email error icon and the next button as the email changes, unless a code resend is
 * pending. The button is enabled only when both the trimmed email and the full phone are valid.
 */
package com.draberen.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.draberen.mover.util.CloudSyncCommonUtil;

class EmailTextWatcher implements TextWatcher {
  final RegisterFragment fragment;

  EmailTextWatcher(RegisterFragment registerfragment) {
    super();
    fragment = registerfragment;
  }

  @Override
  public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    if (!fragment.resendPending) {
      String email = fragment.emailInput.getText().toString().trim();
      String fullPhone = fragment.getFullPhone();
      fragment.emailErrorIcon.setVisibility(View.GONE);
      // A valid email with an invalid phone leaves the button as it is. Only an invalid email
      // forces it off, with alpha 0.3.
      if (CloudSyncCommonUtil.isEmail(email)) {
        fragment.emailErrorIcon.setVisibility(View.GONE);
        if (CloudSyncCommonUtil.isPhoneNumber(fullPhone)) {
          fragment.nextButton.setEnabled(true);
          fragment.nextButton.setAlpha(1F);
        }
      } else {
        fragment.nextButton.setEnabled(false);
        fragment.nextButton.setAlpha(0.3F);
      }
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {}

  @Override
  public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}
}
