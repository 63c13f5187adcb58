/*
 * Puts the activity's views back into list mode, reaching the activity through the owning
 * PanelAnimatorListener: it hides the search-only views and shows letterListView.
 */
package com.draberen.mover.choosecountry;

import android.view.View;

class PanelVisibilityRunnable implements Runnable {
    final PanelAnimatorListener listener;

    PanelVisibilityRunnable(PanelAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // INVISIBLE keeps the clear button's space in the layout, unlike the GONE views below,
        // which give theirs up.
        listener.activity.clearTextView.setVisibility(View.INVISIBLE);
        listener.activity.letterListView.setVisibility(View.VISIBLE);
        listener.activity.searchBarShadow.setVisibility(View.GONE);
        listener.activity.listBackground.setVisibility(View.GONE);
        listener.activity.cancelSearchView.setVisibility(View.GONE);
    }
}
