package com.draberen.accounts;

import android.text.TextUtils;
import android.view.View;

import com.draberen.mover.util.CloudSyncCommonUtil;

class PhoneFocusListener implements View.OnFocusChangeListener {
  final RegisterFragment fragment;

  PhoneFocusListener(RegisterFragment registerfragment) {
    super();
    fragment = registerfragment;
  }

  @Override
  public void onFocusChange(View view, boolean flag) {
    // Gaining focus forces the prefix to show. Losing focus with a non-empty, invalid full number
    // shows the error icon. This listener never hides the icon.
    if (flag) fragment.updatePhoneCodePrefix(true);
    String s = fragment.phoneInput.getText().toString();
    String s1 = fragment.getFullPhone();
    if (!flag && !TextUtils.isEmpty(s) && !CloudSyncCommonUtil.isPhoneNumber(s1))
      fragment.phoneErrorIcon.setVisibility(View.VISIBLE);
  }
}
