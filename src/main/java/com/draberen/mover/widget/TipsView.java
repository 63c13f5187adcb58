package com.draberen.mover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text line for hints and errors under an input.
 */
public class TipsView extends TextView {

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
