package com.draberen.mover.choosecountry;

class ActivitySearchCallback implements OnTouchingLetterChangedListener {
    final ChooseCountryActivity activity;

    ActivitySearchCallback(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        int pos = activity.indexOfCountry(letter);
        activity.countryListView.setSelection(pos);
    }
}
