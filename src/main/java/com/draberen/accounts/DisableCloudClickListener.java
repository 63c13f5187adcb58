/*
 * Hands a tap on the disable button to the fragment's handler as message 14, without touching sync
 * settings itself.
 */
package com.draberen.accounts;

import android.view.View;

class DisableCloudClickListener implements View.OnClickListener {
    final UserPromptFragment fragment;

    DisableCloudClickListener(final UserPromptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handler.sendEmptyMessage(14);
    }
}
