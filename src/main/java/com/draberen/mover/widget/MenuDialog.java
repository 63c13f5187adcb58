/*
 * Builds its whole view in code: a centered title, a list whose rows come from an adapter, and a
 * cancel button, stacked vertically and placed at the bottom of the window. The cancel button
 * closes the dialog first and only then calls the optional action listener, so a listener always
 * runs with the dialog already dismissed. With no listener set, the button only closes the dialog.
 */
package com.draberen.mover.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A sheet of menu rows under a title, with a cancel action at the bottom. Rows come from a
 * MenuDialogAdapter, which closes this dialog when a row is tapped.
 */
public class MenuDialog extends Dialog {
    private final TextView titleView;
    private final ListView listView;
    private View.OnClickListener actionClickListener;

    public MenuDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        listView = new ListView(context);
        layout.addView(listView);
        Button action = new Button(context);
        action.setText(android.R.string.cancel);
        // Dismiss runs whether or not a listener was set; the listener receives the cancel button
        // as v.
        action.setOnClickListener(v -> {
            dismiss();
            if (actionClickListener != null) {
                actionClickListener.onClick(v);
            }
        });
        layout.addView(action);
        setContentView(layout);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * The adapter gets this dialog before it is attached, so it already holds the dialog when the
     * list first asks it for rows.
     */
    public void setMenuAdapter(MenuDialogAdapter adapter) {
        adapter.setDialog(this);
        listView.setAdapter(adapter);
    }

    public void setActionClickListener(View.OnClickListener listener) {
        actionClickListener = listener;
    }
}
