/*
 * Scrolls MoverScrollView's content back toward offset 0 by subtracting scrollStep every 5 ms
 * while snapPending is set and scrollStart is non-zero.
 */
package com.draberen.mover.widget;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {

    final MoverScrollView scrollView;

    ScrollHandler(MoverScrollView scrollView) {
        super();
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        if ((0 != scrollView.scrollStart) && scrollView.snapPending) {
            scrollView.scrollStart -= scrollView.scrollStep;
            // Clamps overshoot past zero; with scrollStart 12 and a step of 5 the offset goes 7,
            // 2, then -3, which is set to 0.
            if (((scrollView.scrollStep < 0) && (scrollView.scrollStart > 0))
                    || ((scrollView.scrollStep > 0) && (scrollView.scrollStart < 0))) {
                scrollView.scrollStart = 0;
            }
            scrollView.contentView.scrollTo(0, scrollView.scrollStart);
            // Reschedules itself; the zero check above ends the loop once the offset reaches 0.
            sendEmptyMessageDelayed(0, 5);
        }
    }

}
