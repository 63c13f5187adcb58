/*
 * Wraps a MenuDialog as an action sheet whose rows come from ButtonItem titles and listeners.
 * initDialog creates the dialog with a default title and binds a MenuDialogAdapter to the two
 * lists this class owns. setItems clears and refills those same lists, so the adapter sees the new
 * rows without being rebuilt. An item whose resolved label repeats an earlier one is dropped along
 * with its listener.
 */
package com.draberen.settings;

import android.content.Context;
import android.view.View;

import com.draberen.mover.R;
import com.draberen.mover.widget.MenuDialog;
import com.draberen.mover.widget.MenuDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    Context context;
    private MenuDialog actionSheet;
    /**
     * Shared with the adapter; these must stay the same list objects and keep equal length.
     */
    private ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
    private ArrayList<String> labels = new ArrayList<String>();
    private MenuDialogAdapter adapter;

    public ActionSheetDialog(Context context) {
        this.context = context;
        initDialog();
    }

    public void show() {
        actionSheet.show();
    }

    public void dismiss() {
        actionSheet.dismiss();
    }

    public void setTitle(int res) {
        actionSheet.setTitle(res);
    }

    public void setItems(List<ButtonItem> items) {
        listeners.clear();
        labels.clear();
        // Notifies once the lists are empty, then again after refilling.
        adapter.notifyDataSetChanged();
        for (ButtonItem buttonItem : items) {
            addItem(buttonItem.titleId, buttonItem.listener);
        }
        adapter.notifyDataSetChanged();
    }

    private void addItem(int strId, View.OnClickListener listener) {
        String label = context.getResources().getString(strId);
        // Deduplicates on the resolved text, adding label and listener together or not at all, so
        // the indexes stay aligned.
        if (!labels.contains(label)) {
            labels.add(label);
            listeners.add(listener);
        }
    }

    private void initDialog() {
        if (actionSheet == null) {
            actionSheet = new MenuDialog(context);
            // Default title, replaced when setTitle is called.
            actionSheet.setTitle(R.string.share_dialog_send_method);
        }
        adapter = new MenuDialogAdapter(context, labels, listeners);
        actionSheet.setMenuAdapter(adapter);
    }
    
    public void setCallback(View.OnClickListener callback) {
        actionSheet.setActionClickListener(callback);
    }

}
