/*
 * Submits the password form only when both password flags are true. Otherwise it shows the
 * validation toast.
 */
package com.draberen.accounts;

import android.view.View;
import android.widget.Toast;

import com.draberen.mover.R;

class DoneClickListener implements View.OnClickListener {
  final PasswordInitFragment fragment;

  DoneClickListener(PasswordInitFragment passwordinitfragment) {
    super();
    fragment = passwordinitfragment;
  }

  @Override
  public void onClick(View view) {
    // Both flags are set by the watchers and focus listeners, so an enabled button alone does not
    // guarantee this passes.
    if (fragment.confirmPasswordValid && fragment.passwordValid) {
      fragment.hideKeyboard();
      // The trimmed confirmation is stored in the activity's temporary account info before the
      // request is built.
      fragment.activity.getTempAccountInfo().setPassword(
                  fragment.confirmPasswordInput.getText().toString().trim());
      fragment.registerAccount();
    } else {
      fragment.showToast(fragment.getString(R.string.passwordValidError), Toast.LENGTH_SHORT);
    }
  }
}
