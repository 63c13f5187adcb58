/*
 * Click handler that ends the experience plan content activity by calling finish on it.
 */
package com.draberen.settings;

import android.view.View;

class ExperiencePlanCloseListener implements View.OnClickListener {

    final ExperiencePlanContentActivity activity;

    ExperiencePlanCloseListener(ExperiencePlanContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
