/*
 * Dialog button handler that only dismisses the dialog; the fragment it holds is not read in
 * onClick.
 */
package com.draberen.mover;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final SettingFragment fragment;
    
    DismissDialogListener(SettingFragment settingfragment)
    {
        super();
        fragment = settingfragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
