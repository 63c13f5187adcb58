/*
 * Adapter for the full country list that also serves as its scroll listener to keep a pinned
 * letter header in step. getView shows a letter header above rows whose showHeader is set.
 * onScroll finds the row under the pinned header and hands its position to
 * PinnedHeaderListView.configureHeaderView. The two PinnedHeaderAdapter hooks share headerView:
 * configurePinnedHeader must capture it with a nonzero alpha before getPinnedHeaderState reaches
 * its letter comparison.
 */
package com.draberen.mover.choosecountry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draberen.mover.R;

import java.util.List;

public class PinnedCountryAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ListAdapter, PinnedHeaderAdapter {
    private List<Country> countries;
    protected final LayoutInflater inflater;
    /**
     * Null until configurePinnedHeader runs with nonzero alpha; afterwards its text is the letter
     * currently pinned.
     */
    private TextView headerView;
    /**
     * Optional listener that receives every scroll event after the pinned-header handling.
     */
    private AbsListView.OnScrollListener scrollListener;

    public PinnedCountryAdapter(List<Country> countries, LayoutInflater inflater) {
        this.countries = countries;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list asks this adapter for no views.
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries == null ? null : countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_item, null);
        }
        Country item = countries.get(position);
        if (item != null) {
            View headerParent = convertView.findViewById(R.id.header_parent);
            TextView header = (TextView) convertView.findViewById(R.id.letter_header);
            // Rows with showHeader set get a header showing their headerLetter; other rows hide
            // it, which also clears a header left on a recycled row.
            if (item.showHeader) {
                headerParent.setVisibility(View.VISIBLE);
                if (header != null) {
                    header.setText(item.headerLetter);
                }
            } else {
                headerParent.setVisibility(View.GONE);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.country_name);
            if (nameView != null) {
                nameView.setText(item.name);
            }
        }
        return convertView;
    }

    @Override
    public int getPinnedHeaderState(AbsListView parent, int position) {
        int pinnedHeaderState;
        if (countries == null) {
            pinnedHeaderState = 0;
        } else if (position <= 0) {
            pinnedHeaderState = 1;
        } else {
            Country beginCountry = countries.get(position);
            if (parent.getFirstVisiblePosition() == position) {
                pinnedHeaderState = 1;
            } else if (!beginCountry.showHeader) {
                pinnedHeaderState = 1;
            } else {
                // Compare the next section's letter with the letter currently pinned
                char beginSortKey = countries.get(position).headerLetter.toCharArray()[0];
                // Reads the letter configurePinnedHeader last set, so that call must already have
                // run with nonzero alpha.
                String passedLetter = headerView.getText().toString();
                char passedSortKey = passedLetter.toCharArray()[0];
                // Example: pinned "A" and the row at position starts section "B", so 'B' > 'A'
                // gives 2; a letter equal to or before the pinned one gives 3.
                if (beginSortKey > passedSortKey) {
                    pinnedHeaderState = 2;
                } else {
                    pinnedHeaderState = 3;
                }
            }
        }
        return pinnedHeaderState;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // With alpha 0 neither the header text nor headerView is touched.
        if (alpha != 0) {
            String pinnedHeaderText = countries.get(position).headerLetter;
            headerView = (TextView) header.findViewById(R.id.header_text);
            headerView.setText(pinnedHeaderText);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            int position;
            if (headerView != null) {
                // Probing at the pinned header's height and half its width finds the row just
                // below the header's bottom edge, where rows slide under it; before any header is
                // captured, the first visible row stands in.
                int topItemY = headerView.getHeight();
                int pointX = headerView.getWidth() / 2;
                position = view.pointToPosition(pointX, topItemY);
            } else {
                position = firstVisibleItem;
            }
            // pointToPosition gives -1 when no row lies at that point, and the pinned header is
            // then left as it was.
            if (position != -1) {
                ((PinnedHeaderListView)view).configureHeaderView(position);
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
