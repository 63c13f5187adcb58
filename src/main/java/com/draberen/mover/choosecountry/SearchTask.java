/*
 * Runs a country search off the main thread: doInBackground uppercases the typed key and asks the
 * activity to filter, then onPostExecute hands the resulting list to the activity's search
 * adapter.
 */
package com.draberen.mover.choosecountry;

import android.os.AsyncTask;

import java.util.List;

class SearchTask extends AsyncTask {
    final ChooseCountryActivity activity;

    SearchTask(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the task started with a String[], as SearchTextWatcher does; only its
        // first element is searched.
        return this.search((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.showResults((List<Country>) result);
    }

    protected List<Country> search(String... keys) {
        String key = keys[0];
        if (key != null && key.length() > 0) {
            key = key.toUpperCase();
            return activity.filterCountries(key);
        }
        // An empty or null key yields null, which is still passed on to setSearchAdapter.
        return null;
    }

    protected void showResults(List<Country> countries) {
        super.onPostExecute(countries);
        activity.setSearchAdapter(countries);
    }
}
