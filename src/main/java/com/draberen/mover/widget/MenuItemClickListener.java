/*
 * Forwards a click on a menu row to the adapter's listener at the same position. It passes the
 * row's TextView rather than the clicked view, after dismissing the adapter's dialog when one is
 * set.
 */
package com.draberen.mover.widget;

import android.view.View;
import android.widget.TextView;

class MenuItemClickListener implements View.OnClickListener {

    final MenuDialogAdapter adapter;
    final int position;
    final TextView textView;

    MenuItemClickListener(MenuDialogAdapter adapter, int position, TextView textView) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The dialog stays null until setDialog is called; the click is then forwarded without a
        // dismiss.
        if (adapter.dialog != null) {
            adapter.dialog.dismiss();
        }
        adapter.listeners.get(position).onClick(textView);
    }

}
