/*
 * Scrolls the activity's country list to the row that indexOfCountry gives for each letter touched
 * on the letter bar, passing that index straight to setSelection.
 */
package com.draberen.mover.choosecountry;

class ScrollToLetterListener implements OnTouchingLetterChangedListener {
    final ChooseCountryActivity activity;

    ScrollToLetterListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        int pos = activity.indexOfCountry(letter);
        activity.countryListView.setSelection(pos);
    }
}
