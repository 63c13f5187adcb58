package com.draberen.accounts;

/**
 * Shows the keyboard for whichever view holds focus when this runs.
 */
class AccountInfoShowKeyboardRunnable implements Runnable {
    final AccountInfoFragment fragment;
    public void run() {
        fragment.showKeyboardFor(fragment.activity.getCurrentFocus());
    }


    AccountInfoShowKeyboardRunnable(AccountInfoFragment fragment) {
        this.fragment = fragment;
    }
}
