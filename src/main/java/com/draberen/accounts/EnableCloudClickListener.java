/*
 * On tap, turns every sync item on before submitting the account info task through
 * startCloudService, then switches from the prompt page to page 2182.
 */
package com.draberen.accounts;

import android.view.View;

import com.draberen.mover.util.CloudSyncCommonUtil;

class EnableCloudClickListener implements View.OnClickListener {
    final UserPromptFragment fragment;

    EnableCloudClickListener(final UserPromptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CloudSyncCommonUtil.setAllSyncEnabled(fragment.context, true);
        fragment.startCloudService();
        fragment.activity.switchFragment(fragment.getPageId(), 2182, null);
    }
}
