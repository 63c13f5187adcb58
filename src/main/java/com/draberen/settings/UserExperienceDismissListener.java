/*
 * Click handler that finishes the user experience activity when its view is clicked, like the
 * close and back listeners.
 */
package com.draberen.settings;

import android.view.View;

class UserExperienceDismissListener implements View.OnClickListener {

    final UserExperienceActivity activity;

    UserExperienceDismissListener(UserExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
