/*
 * Click handler that finishes the experience plan content activity; its behaviour matches the
 * close listener exactly.
 */
package com.draberen.settings;

import android.view.View;

class ExperiencePlanDismissListener implements View.OnClickListener {

    final ExperiencePlanContentActivity activity;

    ExperiencePlanDismissListener(ExperiencePlanContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
