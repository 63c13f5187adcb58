/*
 * Tracks phone edits while no resend is pending. It clears the error icon and updates the next
 * button and the local-phone hint.
 */
package com.draberen.accounts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.draberen.mover.util.CloudSyncCommonUtil;

class PhoneTextWatcher implements TextWatcher {
  final RegisterFragment fragment;

  PhoneTextWatcher(RegisterFragment registerfragment) {
    super();
    fragment = registerfragment;
  }

  @Override
  public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    if (!fragment.resendPending) {
      String email = fragment.emailInput.getText().toString().trim();
      String fullPhone = fragment.getFullPhone();
      fragment.phoneErrorIcon.setVisibility(View.GONE);
      // A valid full phone enables the button only if the email is valid too. An invalid phone
      // always disables it and hides the hint.
      if (CloudSyncCommonUtil.isPhoneNumber(fullPhone)) {
        fragment.phoneErrorIcon.setVisibility(View.GONE);
        if (CloudSyncCommonUtil.isEmail(email)) {
          fragment.nextButton.setEnabled(true);
          fragment.nextButton.setAlpha(1F);
        }
        // The hint is shown only when the device number from getPhoneNumber equals the full phone,
        // prefix included.
        if (!TextUtils.equals(CloudSyncCommonUtil.getPhoneNumber(fragment.context), fullPhone))
          fragment.localPhoneView.setVisibility(View.GONE);
        else
          fragment.localPhoneView.setVisibility(View.VISIBLE);
      } else {
        fragment.localPhoneView.setVisibility(View.GONE);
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
