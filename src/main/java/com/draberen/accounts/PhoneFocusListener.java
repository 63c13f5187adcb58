/*
 * Handles focus changes on the phone field. Gaining focus forces the country prefix to show.
 * Losing focus with non-empty digits whose full number fails isPhoneNumber shows the phone error
 * icon.
 */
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
  public void onFocusChange(View view, boolean hasFocus) {
    // Forced so the prefix appears even when clearPhoneStateIfEmpty has blanked it.
    if (hasFocus) fragment.updatePhoneCodePrefix(true);
    String phone = fragment.phoneInput.getText().toString();
    String fullPhone = fragment.getFullPhone();
    // The check uses the full number, prefix included, while emptiness is judged on the typed
    // digits alone.
    if (!hasFocus && !TextUtils.isEmpty(phone) && !CloudSyncCommonUtil.isPhoneNumber(fullPhone))
      fragment.phoneErrorIcon.setVisibility(View.VISIBLE);
  }
}
