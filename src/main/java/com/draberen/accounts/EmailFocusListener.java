/*
 * When the email field loses focus, shows the email error icon if the trimmed text is non-empty
 * and fails isEmail. It never hides the icon; EmailTextWatcher does that on the next edit.
 */
package com.draberen.accounts;

import android.text.TextUtils;
import android.view.View;

import com.draberen.mover.util.CloudSyncCommonUtil;

class EmailFocusListener implements View.OnFocusChangeListener {
  final RegisterFragment fragment;

  EmailFocusListener(RegisterFragment registerfragment) {
    super();
    fragment = registerfragment;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    String email = fragment.emailInput.getText().toString().trim();
    if (!hasFocus && !TextUtils.isEmpty(email) && !CloudSyncCommonUtil.isEmail(email))
      fragment.emailErrorIcon.setVisibility(View.VISIBLE);
  }
}
