// Stand-in for the maker's "more apps" library view: the app catalogue can't be had here, so it
// shows a plain label until it is released.
package com.draberen.moreapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppsView extends TextView {

    public AppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("More apps");
    }

    public void release() {
        setText(null);
    }
}
