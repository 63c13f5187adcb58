/*
 * Applies each frame of a ValueAnimator as the width of the activity's searchBarLayout, keeping
 * its height matched to the parent.
 */
package com.draberen.mover.choosecountry;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

class PanelWidthListener implements ValueAnimator.AnimatorUpdateListener {
    final ChooseCountryActivity activity;

    PanelWidthListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator built from int values, such as ValueAnimator.ofInt; fresh
        // params each frame also drop any earlier margins or weight.
        Integer value = (Integer) animation.getAnimatedValue();
        activity.searchBarLayout.setLayoutParams(new LinearLayout.LayoutParams(value, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
