/*
 * When the link is tapped, hides the keyboard and opens the forgot-password web page with a view
 * intent for whatever app handles it. FLAG_ACTIVITY_NEW_TASK lets that activity start in its own
 * task.
 */
package com.draberen.accounts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    ForgotPasswordClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.hideKeyboard();
        Uri data = Uri.parse("https://account.vendor.example/#/forgotPassword");
        Intent retrieveIntent = new Intent(Intent.ACTION_VIEW, data);
        retrieveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.fragment.startActivity(retrieveIntent);
    }
}
