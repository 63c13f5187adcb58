package com.draberen.mover.choosecountry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the activity when the configuration changes, so the country names follow the locale.
 */
class ConfigReceiver extends BroadcastReceiver {

    final ChooseCountryActivity activity;

    ConfigReceiver(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.recreate();
    }
}
