/*
 * Starts a cancelable version check against a fixed update endpoint. The check is labelled with
 * the app name, passes a fixed numeric argument and shows the check_update_message text.
 */
package com.draberen.settings;

import android.app.Activity;

import com.draberen.mover.R;
import com.draberen.update.UpdateProgressListener;
import com.draberen.update.VersionChecker;

public class UpdateChecker {

    public static void checkUpdate(Activity activity, boolean silent, UpdateProgressListener progressIndicator) {
        VersionChecker checker = new VersionChecker(activity,
                "https://update.vendor.example/smiling_cloud_sync/update_info",
                silent, activity.getString(R.string.app_name), 6056047L);
        checker.setCancelable(true);
        // Only silent checks report progress to the given listener; otherwise the listener is
        // ignored.
        if (silent) {
            checker.setProgressListener(progressIndicator);
        }
        checker.setMessage(R.string.check_update_message);
        checker.check();
    }

}
