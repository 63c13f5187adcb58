package com.draberen.accounts;

import android.view.View;

import com.draberen.mover.util.CloudSyncCommonUtil;

class EnableCloudClickListener implements View.OnClickListener {
    final UserPromptFragment _this;

    EnableCloudClickListener(final UserPromptFragment _this) {
        this._this = _this;
    }

    @Override
    public void onClick(View v) {
        // Sync is switched on before the task is queued, and only then does the page switch to
        // 2182.
        CloudSyncCommonUtil.setAllSyncEnabled(_this.context, true);
        _this.startCloudService();
        _this.activity.switchFragment(_this.getPageId(), 2182, null);
    }
}
