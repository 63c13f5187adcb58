/*
 * Re-checks the Done button on every edit of the confirmation field. The true argument tells
 * updateDoneButton to set confirmPasswordValid, not passwordValid.
 */
package com.draberen.accounts;

import android.text.Editable;
import android.text.TextWatcher;

class ConfirmPasswordTextWatcher implements TextWatcher {
  final PasswordInitFragment fragment;

  ConfirmPasswordTextWatcher(PasswordInitFragment passwordinitfragment) {
    super();
    fragment = passwordinitfragment;
  }

  @Override
  public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    // Runs on every keystroke. The match check reads both fields, so an edit here can enable the
    // button as soon as the two values agree.
    fragment.updateDoneButton(true);
  }

  @Override
  public void afterTextChanged(Editable editable) {}

  @Override
  public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}
}
