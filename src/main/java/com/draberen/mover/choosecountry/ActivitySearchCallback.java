package com.draberen.mover.choosecountry;

class ActivitySearchCallback implements SearchCallback {
    final ChooseCountryActivity activity;

    ActivitySearchCallback(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryFound(String country) {
        int pos = activity.indexOfCountry(country);
        activity.countryListView.setSelection(pos);
    }
}
