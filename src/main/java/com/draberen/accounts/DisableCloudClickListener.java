package com.draberen.accounts;

import android.view.View;

class DisableCloudClickListener implements View.OnClickListener {
    final UserPromptFragment _this;

    DisableCloudClickListener(final UserPromptFragment _this) {
        this._this = _this;
    }

    @Override
    public void onClick(View v) {
        // Leaves the buttons and page untouched and posts message 14 to the fragment's handler.
        _this.handler.sendEmptyMessage(14);
    }
}
