/*
 * Routes clicks by view id: the backup button calls the fragment's onBackupClicked, the exitLogin
 * view sends empty message 15 to the fragment's handler, and other views do nothing.
 */
package com.draberen.mover;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final SettingFragment fragment;
    
    ButtonClickListener(SettingFragment settingfragment)
    {
        super();
        fragment = settingfragment;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.backUpBtn_layout:
            fragment.onBackupClicked();
            break;
        case R.id.exitLogin:
            fragment.handler.sendEmptyMessage(15);
            break;
        default:
            break;
        }
    }
}
