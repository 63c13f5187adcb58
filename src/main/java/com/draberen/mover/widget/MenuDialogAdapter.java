/*
 * Feeds a menu dialog's list with one text row per label and pairs each row with the click
 * listener at the same index. getView inflates or reuses a TextView row, sets its label and
 * attaches a MenuItemClickListener. On a click, that listener dismisses the dialog given to
 * setDialog, if there is one, and then calls the matching listener. The adapter keeps the lists it
 * was given, so a caller that changes both lists together and calls notifyDataSetChanged changes
 * the menu.
 */
package com.draberen.mover.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.mover.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDialogAdapter extends BaseAdapter {

    private Context context;

    Dialog dialog;
    private List<String> labels = new ArrayList<String>();
    List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
    
    public MenuDialogAdapter(Context context, List<String> labels,  List<View.OnClickListener> listeners) {
        super();
        this.context = context;
        this.labels = labels;
        this.listeners = listeners;
        // The fields are assigned first and then checked; a null list or unequal sizes throws, so
        // every label position has a listener.
        if((this.labels == null) || (null == listeners) || (this.labels.size() != listeners.size())){
            throw new IllegalArgumentException();
        }
    }

    public void setDialog(Dialog dialog){
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent; the layout's root must be a TextView for the cast below.
            convertView = LayoutInflater.from(context).inflate(R.layout.smartisan_menu_dialog_list_item, null);
        }
        
        TextView btn = (TextView)convertView;
        btn.setText(labels.get(position));
        // A new listener is bound on every call because a recycled row may now show a different
        // position.
        btn.setOnClickListener(new MenuItemClickListener(this, position, btn));
        return convertView;
    }

}
