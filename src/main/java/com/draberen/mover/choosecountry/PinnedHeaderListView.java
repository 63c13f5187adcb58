/*
 * Extends ListView to draw one extra header view over the top of the list. The adapter must
 * implement PinnedHeaderAdapter. Its getPinnedHeaderState decides whether the header is hidden,
 * fixed or being pushed, and its configurePinnedHeader fills the header in. The header is measured
 * and laid out along with the list, repositioned in configureHeaderView, and drawn after the rows
 * in dispatchDraw.
 */
package com.draberen.mover.choosecountry;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a pinned section header over its top.
 */
public class PinnedHeaderListView extends ListView {

    private PinnedHeaderAdapter sectionAdapter;
    private View pinnedHeader;
    /**
     * Set by configureHeaderView; dispatchDraw draws the header only while this is true.
     */
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;

        // Disable vertical fading when the pinned header is present
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any adapter that does not implement
        // PinnedHeaderAdapter.
        sectionAdapter = (PinnedHeaderAdapter)adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeader != null) {
            // Measured with the list's own specs; the resulting sizes are kept for every later
            // layout call.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            // The adapter position under the header's bottom edge, at its horizontal center,
            // decides which section the header shows.
            int headerPosition = pointToPosition(pinnedHeader.getWidth() / 2,
                    pinnedHeader.getHeight());
            configureHeaderView(headerPosition);
        }
    }

    public void configureHeaderView(int position) {
        if (pinnedHeader == null) {
            return;
        }

        // States: 0 gone, 1 visible, 2 pushed up, 3 pushed down
        int state = sectionAdapter.getPinnedHeaderState(this, position);
        switch (state) {
            case 0:
                headerVisible = false;
                break;

            case 1:
                sectionAdapter.configurePinnedHeader(pinnedHeader, position, 255);
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;

            case 2:
                View firstView = getChildAt(0);
                // Trace for state 2 with a 60 px header: a first row ending at 40 px gives bottom
                // 48, so the header is laid out from y -12 and drawn with alpha 0, since 40 is
                // under 60. A row ending at 70 keeps y at 0 and alpha at 255.
                int offset = 8;
                int bottom = firstView.getBottom() + offset;
                int firstViewBottom = firstView.getBottom();
                // This local shadows the measured field; the layout call below still uses the
                // field for the height.
                int headerHeight = pinnedHeader.getHeight();
                int y;
                int alpha;
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                } else {
                    y = 0;
                }
                if (firstViewBottom < headerHeight) {
                    alpha = 0;
                } else {
                    alpha = 255;
                }
                sectionAdapter.configurePinnedHeader(pinnedHeader, position, alpha);
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
                }
                headerVisible = true;
                break;
            case 3:
                firstView = getChildAt(0);
                offset = 8;
                bottom = firstView.getBottom() + offset;
                firstViewBottom = firstView.getBottom();
                headerHeight = pinnedHeader.getHeight();
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                } else {
                    y = 0;
                }

                // Uses the same offset math as state 2, but alpha is reversed, and the header
                // shows the first visible position instead of the one passed in.
                if (firstViewBottom >= headerHeight) {
                    alpha = 0;
                } else {
                    alpha = 255;
                }
                sectionAdapter.configurePinnedHeader(pinnedHeader, getFirstVisiblePosition(), alpha);
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
                }
                headerVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the children so that it covers the top rows.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

}
