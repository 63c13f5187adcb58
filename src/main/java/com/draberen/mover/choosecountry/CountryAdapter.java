/*
 * List adapter over a country list that shows only each country's name, with the letter header row
 * always hidden; row ids are the row positions.
 */
package com.draberen.mover.choosecountry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.mover.R;

import java.util.List;

public class CountryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Country> countries;

    public CountryAdapter(Context context, LayoutInflater inflater, List<Country> countries) {
        this.inflater = inflater;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the same country gets a different id if the list is reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, and country_item is inflated only
        // otherwise, so the lookups below search a row of that layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_item, null);
        }
        Country item = countries.get(position);
        if (item != null) {
            View headerParent = convertView.findViewById(R.id.header_parent);
            TextView header = (TextView) convertView.findViewById(R.id.letter_header);
            // Hidden on every bind rather than only after inflating, so this adapter never shows a
            // section header, unlike PinnedCountryAdapter, which toggles it per item.
            headerParent.setVisibility(View.GONE);
            TextView nameView = (TextView) convertView.findViewById(R.id.country_name);
            if (nameView != null) {
                nameView.setText(item.name);
            }
        }
        return convertView;
    }
}
