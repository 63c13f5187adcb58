/*
 * Re-checks the Done button on every edit of the first password field. The false argument makes
 * updateDoneButton set passwordValid, not confirmPasswordValid.
 */
package com.draberen.accounts;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
  final PasswordInitFragment fragment;

  PasswordTextWatcher(PasswordInitFragment passwordinitfragment) {
    super();
    fragment = passwordinitfragment;
  }

  @Override
  public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    // Fires per keystroke, so the button follows the current text of both fields.
    fragment.updateDoneButton(false);
  }

  @Override
  public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}

  @Override
  public void afterTextChanged(Editable editable) {}
}
