/*
 * Opens the experience-plan description screen when the dialog's clickable text is tapped.
 */
package com.draberen.mover.util;

import android.app.Activity;
import android.view.View;

final class ExperienceClickListener implements View.OnClickListener {
    final Activity activity;

    ExperienceClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UserAgreementDialogUtil.startExperiencePlanActivity(activity);
    }
}
