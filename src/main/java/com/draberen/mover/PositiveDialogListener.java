/*
 * Dialog button handler that dismisses the dialog first and then has the fragment run
 * checkAccount.
 */
package com.draberen.mover;

import android.content.DialogInterface;

class PositiveDialogListener  implements DialogInterface.OnClickListener {
	final SettingFragment fragment;

	PositiveDialogListener(SettingFragment settingfragment) {
		super();
		fragment = settingfragment;
	}

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        fragment.checkAccount();
    }
}
