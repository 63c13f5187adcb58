/*
 * Acts as the listener the update checker calls, swapping the current-version text for a progress
 * bar while a check runs and swapping back when it ends.
 */
package com.draberen.settings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draberen.mover.R;
import com.draberen.update.UpdateProgressListener;

class UpdateViewHolder implements UpdateProgressListener {

    final MoreActivity activity;

    TextView versionView;

    ProgressBar progressBar;

    UpdateViewHolder(MoreActivity activity) {
        this.activity = activity;
        // The views are looked up once here, so the activity's layout must already be set, or
        // later show and hide calls hit null.
        versionView = (TextView) activity.findViewById(R.id.currentversion);
        progressBar = (ProgressBar) activity.findViewById(R.id.update_progress_bar);
    }

    @Override
    public void showProgress() {
        versionView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        versionView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

}
