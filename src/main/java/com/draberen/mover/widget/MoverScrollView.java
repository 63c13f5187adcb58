/*
 * A scroll view that lets its single child be dragged past the top or bottom at half the finger's
 * speed. The last touch y is recorded in onInterceptTouchEvent and updated on every move. While
 * this view sits at a scroll edge, each move shifts the child's own scroll offset. On release with
 * a nonzero offset, startSnap stores that offset and a per-step amount, then posts message 0 to
 * ScrollHandler.
 */
package com.draberen.mover.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MoverScrollView extends ScrollView {
    /**
     * The first child, set in onFinishInflate; while it is null, touches get plain scrolling only.
     */
    View contentView;
    private float lastTouchY;
    Context context;
    Handler handler;
    int scrollStart;
    int scrollStep;
    /**
     * Set when a snap-back starts and cleared by any over-scroll move.
     */
    boolean snapPending;

    public MoverScrollView(Context context) {
        super(context);
        this.scrollStart = 0;
        this.snapPending = false;
        this.scrollStep = 0;
        this.handler = new ScrollHandler(this);
        this.context = context;
    }

    public MoverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollStart = 0;
        this.snapPending = false;
        this.scrollStep = 0;
        this.handler = new ScrollHandler(this);
        this.context = context;
    }

    public MoverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scrollStart = 0;
        this.snapPending = false;
        this.scrollStep = 0;
        this.handler = new ScrollHandler(this);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            this.contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start y is recorded here because the parent may intercept before onTouchEvent sees
        // the down, and the first move's delta is measured from it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.lastTouchY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.contentView == null) {
            return super.onTouchEvent(ev);
        }
        handleScrollTouch(ev);
        return super.onTouchEvent(ev);
    }

    // Over-scrolls the child at the scroll edges and snaps it back on release
    private void handleScrollTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            // The snap-back starts only if the child was displaced.
            case MotionEvent.ACTION_UP:
                if (this.contentView.getScrollY() != 0) {
                    this.snapPending = true;
                    startSnap();
                    return;
                }
                return;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Positive when the finger moves up; a move from y 300 to 260 gives 40, and the
                // child then scrolls by 20.
                int deltaY = (int) (this.lastTouchY - y);
                this.lastTouchY = y;
                if (isAtScrollEdge()) {
                    int sy = this.contentView.getScrollY();
                    // Displacement grows only while it is under 400 px either way; one large move
                    // can still carry it past that.
                    if (sy < 400 && sy > -400) {
                        this.contentView.scrollBy(0, (int) (deltaY * 0.5f));
                        this.snapPending = false;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private boolean isAtScrollEdge() {
        // If the child is shorter than this view the range is negative, so only a scroll of 0
        // counts as an edge.
        int range = this.contentView.getMeasuredHeight() - getHeight();
        int scroll = getScrollY();
        return scroll == 0 || scroll == range;
    }

    private void startSnap() {
        this.scrollStart = this.contentView.getScrollY();
        // Integer division: a start of 130 gives a step of 6, and any start from -19 to 19 gives
        // 0.
        this.scrollStep = this.scrollStart / 20;
        this.handler.sendEmptyMessage(0);
    }
}
