/*
 * Click handler that finishes the user experience activity, the same as the back listener.
 */
package com.draberen.settings;

import android.view.View;

class UserExperienceCloseListener implements View.OnClickListener {

    final UserExperienceActivity activity;

    UserExperienceCloseListener(UserExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
