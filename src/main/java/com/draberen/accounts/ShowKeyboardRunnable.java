/*
 * Opens the soft keyboard for whichever view currently has focus in the fragment's activity;
 * onResume posts it with a delay.
 */
package com.draberen.accounts;

class ShowKeyboardRunnable implements Runnable {
  final PasswordInitFragment fragment;

  ShowKeyboardRunnable(PasswordInitFragment passwordinitfragment) {
    super();
    fragment = passwordinitfragment;
  }

  @Override
  public void run() {
    fragment.showKeyboardFor(fragment.activity.getCurrentFocus());
  }
}
