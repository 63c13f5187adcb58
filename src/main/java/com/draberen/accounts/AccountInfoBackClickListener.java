/*
 * Handles the cancel button of AccountInfoFragment by passing the clicked view to the hosting
 * activity's back method.
 */
package com.draberen.accounts;

import android.view.View;

class AccountInfoBackClickListener implements android.view.View.OnClickListener {

    final AccountInfoFragment fragment;

    public void onClick(View view) {
        fragment.activity.back(view);
    }


    AccountInfoBackClickListener(AccountInfoFragment fragment) {
        this.fragment = fragment;
    }
}
