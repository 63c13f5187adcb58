/*
 * Drives search from the text field: after each edit, empty text returns the activity to the full
 * country list, and any other text switches to search results and starts a fresh SearchTask.
 */
package com.draberen.mover.choosecountry;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final ChooseCountryActivity activity;

    SearchTextWatcher(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        if (TextUtils.isEmpty(key)) {
            activity.showCountryList();
            return;
        }
        activity.showSearchResults();
        // Cancelling the previous task stops AsyncTask from calling its onPostExecute, so a
        // slower, older search can't replace the newer results.
        if (activity.searchTask != null) {
            activity.searchTask.cancel(true);
            activity.searchTask = null;
        }
        activity.searchTask = new SearchTask(activity);
        activity.searchTask.execute(new String[]{key});
    }
}
