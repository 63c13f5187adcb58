/*
 * Click handler that closes the user experience activity by calling finish on it.
 */
package com.draberen.settings;

import android.view.View;

class UserExperienceBackListener implements View.OnClickListener {

    final UserExperienceActivity activity;

    UserExperienceBackListener(UserExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
