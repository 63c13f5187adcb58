package com.draberen.mover.choosecountry;

/**
 * Notified with the name of a country to bring into view.
 */
public interface SearchCallback {
    public void onCountryFound(String countryName);
}
