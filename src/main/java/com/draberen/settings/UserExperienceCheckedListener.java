/*
 * Forwards each checked-state change of a compound button to the user experience activity.
 * Checking enables the experience setting and unchecking disables it.
 */
package com.draberen.settings;

import android.widget.CompoundButton;

class UserExperienceCheckedListener implements
        CompoundButton.OnCheckedChangeListener {

    final UserExperienceActivity activity;

    UserExperienceCheckedListener(UserExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setExperienceEnabled(isChecked);
    }

}
