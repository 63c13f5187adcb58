package com.draberen.accounts;

/**
 * Hides the keyboard for whichever view holds focus when this runs.
 */
class ShowKeyboardRunnable2 implements Runnable {
    final AccountInfoFragment fragment;
    public void run() {
        fragment.hideKeyboardFor(fragment.activity.getCurrentFocus());
    }


    ShowKeyboardRunnable2(AccountInfoFragment accountInfoFragment1) {
        fragment = accountInfoFragment1;
    }
}
