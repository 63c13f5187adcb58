package com.draberen.mover.choosecountry;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Opens the country chosen from the list and leaves search mode.
 */
class CountryItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseCountryActivity activity;

    CountryItemClickListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the tapped list's header views, so subtract them to get an index
        // into the data.
        int index = position - ((ListView) parent).getHeaderViewsCount();
        // Taps on header rows or beyond the last item are ignored.
        if (-1 >= index || parent.getCount() <= index) {
            return;
        }
        activity.searching = false;
        // getItemAtPosition takes the list position and skips the header views itself.
        Country country = (Country) parent.getItemAtPosition(position);
        activity.finishWithCountry(country);
    }
}
