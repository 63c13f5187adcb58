/*
 * Return to the previous screen when the cancel button on the password page is tapped, by calling
 * the activity's back with null.
 */
package com.draberen.accounts;

import android.view.View;

class BackClickListener implements View.OnClickListener {
  final PasswordInitFragment fragment;

  BackClickListener(PasswordInitFragment passwordinitfragment) {
    super();
    fragment = passwordinitfragment;
  }

  @Override
  public void onClick(View view) {
    fragment.activity.back(null);
  }
}
