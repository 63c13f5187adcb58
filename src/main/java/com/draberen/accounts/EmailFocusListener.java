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
  public void onFocusChange(View view, boolean flag) {
    String s = fragment.emailInput.getText().toString().trim();
    // The icon is shown only on focus loss with non-empty, invalid trimmed text. This listener
    // never hides it.
    if (!flag && !TextUtils.isEmpty(s) && !CloudSyncCommonUtil.isEmail(s))
      fragment.emailErrorIcon.setVisibility(View.VISIBLE);
  }
}
