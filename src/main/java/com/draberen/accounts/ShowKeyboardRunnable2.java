package com.draberen.accounts;

/**
 * Shows the keyboard for whichever view holds focus when this runs.
 */
class ShowKeyboardRunnable2 implements Runnable {
    final AccountInfoFragment fragment;
    public void run() {
        fragment.showKeyboardFor(fragment.activity.getCurrentFocus());
    }


    ShowKeyboardRunnable2(AccountInfoFragment accountInfoFragment1) {
        fragment = accountInfoFragment1;
    }
}
