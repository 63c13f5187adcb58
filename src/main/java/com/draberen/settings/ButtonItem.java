/*
 * Holds an int label id together with the click listener tied to it.
 */
package com.draberen.settings;

import android.view.View;

public class ButtonItem {
    int titleId;
    View.OnClickListener listener;

    public ButtonItem(int labelId, View.OnClickListener l) {
        this.titleId = labelId;
        this.listener = l;
    }
}
