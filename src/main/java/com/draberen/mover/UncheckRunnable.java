/*
 * Posted with a delay to force a switch back to unchecked; the listener reference is stored but
 * not read in run.
 */
package com.draberen.mover;

import com.draberen.mover.widget.SettingItemSwitch;

class UncheckRunnable implements Runnable {
	
	final SettingItemSwitch switchView;
	final SwitchCheckListener parent;
    
    UncheckRunnable(SwitchCheckListener switchcheckListener,SettingItemSwitch settingItemSwitch){
    	parent = switchcheckListener;
    	switchView = settingItemSwitch;
    }
    
	@Override
	public void run() {
        switchView.setChecked(false);
        
	}
}
