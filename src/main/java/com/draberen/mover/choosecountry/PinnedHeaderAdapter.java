/*
 * Adapter hooks a pinned-header list calls: get a state code for a position, then fill the header
 * view.
 */
package com.draberen.mover.choosecountry;

import android.view.View;
import android.widget.AbsListView;

public interface PinnedHeaderAdapter {
    void configurePinnedHeader(View headerView, int position, int alpha);

    int getPinnedHeaderState(AbsListView view, int position);
}
