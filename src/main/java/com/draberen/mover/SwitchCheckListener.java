package com.draberen.mover;

import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.widget.OnSwitchCheckedListener;
import com.draberen.mover.widget.SettingItemSwitch;

class SwitchCheckListener implements OnSwitchCheckedListener {
    final SettingFragment fragment;
    
    SwitchCheckListener(SettingFragment settingfragment)
    {
        super();
        fragment = settingfragment;
    }

    @Override
	public void onSwitchChanged(SettingItemSwitch settingItemSwitch, boolean isChecked) {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onCheckedChanged() isChecked=" + isChecked);
        int id = settingItemSwitch.getId();
        // When isSignedOut() is true nothing is stored: turning the switch on only sends message 18
        // and the switch is reset 200 ms later, and turning it off does nothing.
        if(fragment.isSignedOut())
        {
            if(isChecked)
            {
                fragment.handler.sendEmptyMessage(18);
                // Switch the view back off shortly afterwards
                fragment.settingHandler.postDelayed(new UncheckRunnable(this,settingItemSwitch), 200L);
            }
        } 
    	else 
    	{
    		// Otherwise the new state is saved under key 1 for contacts or 2 for calendar. Other
    		// ids save nothing but still refresh the backup button.
    		switch (id) {
			case R.id.contactsSyncSwitchView:
				// contacts
				CloudSyncCommonUtil.saveConfigFlag(fragment.context,
						Integer.valueOf(1), isChecked);
				break;
			case R.id.calendersSyncSwitchView:
				// calendar
				CloudSyncCommonUtil.saveConfigFlag(fragment.context,
						Integer.valueOf(2), isChecked);
				break;
			default:
				break;
			}        	
			fragment.updateBackupButton();
    	} 
	}
}
