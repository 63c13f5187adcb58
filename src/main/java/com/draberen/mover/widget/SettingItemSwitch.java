/*
 * A settings row with a title, summary, count text, a switch and a progress bar. The attribute
 * constructors inflate the layout, read the styled attributes and set the switch's first checked
 * state. updateItem later fills the texts from those attributes. showSyncing and showSyncResult
 * swap the summary for the progress bar and back, and the bar's visibility is what isSyncing
 * reports.
 */
package com.draberen.mover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.accounts.MoverActivity;
import com.draberen.mover.R;
import com.draberen.mover.Styleables;
import com.draberen.mover.ToggleCallback;

public class SettingItemSwitch extends RelativeLayout implements ToggleCallback {
    private Context context;
    private final String tag = "SettingItemSwitch";
    /**
     * Set by bindListener and cleared by unbindListener; the activity passed to bindListener is
     * not kept.
     */
    OnSwitchCheckedListener listener;
    private TextView summaryView;
    private TextView countView;
    private SwitchEx switchView;
    private ProgressBar progressBar;
    private TypedArray styles;

    public SettingItemSwitch(Context context) {
        // This constructor only calls the superclass: it inflates no layout and leaves every view
        // field null, so the other methods need one of the attribute constructors.
        super(context);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.setting_item_switch_layout, this, true);
        this.context = context;
        this.summaryView = (TextView) findViewById(R.id.item_summary);
        this.countView = (TextView) findViewById(R.id.item_count);
        this.switchView = (SwitchEx) findViewById(R.id.item_switch);
        this.progressBar = (ProgressBar) findViewById(R.id.sync_progress_bar);
        // Kept open until updateItem recycles it. isEnable is the switch's initial checked state.
        this.styles = context.obtainStyledAttributes(attrs, Styleables.SettingItemSwitch, defStyle, 0);
        this.switchView.setChecked(this.styles.getBoolean(Styleables.SettingItemSwitch_isEnable, false));
        // The row itself takes no clicks or focus; touches on it go to SwitchTouchListener.
        setClickable(false);
        setFocusable(false);
        setOnTouchListener(new SwitchTouchListener(this));
        this.switchView.setOnCheckedChangeListener(new SwitchCheckedListener(this));
    }

    /**
     * Reads the title from the stored attributes, so it must follow an attribute constructor and
     * run at most once, because it recycles them at the end.
     */
    public void updateItem(String summary, String count, LinearLayout.LayoutParams layoutParams) {
        TextView title = (TextView) findViewById(R.id.item_title);
        // The title attribute must be set, or getText returns null and toString throws.
        String text = this.styles.getText(Styleables.SettingItemSwitch_titles).toString();
        // Passing null keeps the layout's own title parameters and leaves the count visible.
        if (layoutParams != null) {
            title.setLayoutParams(layoutParams);
            title.setEllipsize(TextUtils.TruncateAt.END);
            // When custom title params are given, the count is hidden.
            this.countView.setVisibility(View.GONE);
        }
        title.setText(text);
        this.summaryView.setText(summary);
        this.countView.setText(count);
        this.styles.recycle();
    }

    public void setButtonDrawable(int resid) {
        this.switchView.setButtonDrawable(resid);
    }

    public void setSummary(CharSequence charSequence) {
        this.summaryView.setVisibility(View.VISIBLE);
        this.summaryView.setText(charSequence);
    }

    public void setSummary(int resId) {
        this.summaryView.setVisibility(View.VISIBLE);
        this.summaryView.setText(resId);
    }

    public void bindListener(MoverActivity ctx, OnSwitchCheckedListener cl) {
        this.listener = cl;
    }

    public void unbindListener() {
        if (this.listener != null) {
            this.listener = null;
        }
    }

    public void setChecked(boolean checked) {
        this.switchView.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the switch changes; the row's own enabled state stays as it was.
        this.switchView.setEnabled(enabled);
    }

    public boolean isChecked() {
        return this.switchView.isChecked();
    }

    public void setSwitchEnable(boolean enable) {
        // Through the override above, this call also targets the switch.
        setEnabled(enable);
        this.switchView.setEnabled(enable);
    }

    public void showSyncing() {
        // The guard makes repeated calls while syncing do nothing.
        if (this.progressBar.getVisibility() == View.GONE) {
            this.summaryView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.countView.setText(this.context.getString(R.string.setting_is_syncing));
        }
    }

    public void showSyncResult(String summary, String count) {
        // Nothing changes unless showSyncing first put the row into its syncing state.
        if (this.progressBar.getVisibility() == View.VISIBLE) {
            this.summaryView.setVisibility(View.VISIBLE);
            this.summaryView.setText(summary);
            this.countView.setVisibility(View.VISIBLE);
            this.countView.setText(count);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onToggled(boolean on) {
        if (on) {
            setSwitchEnable(false);
        } else {
            setSwitchEnable(true);
        }
    }

    /**
     * Derived only from the progress bar, so it stays true until showSyncResult hides the bar.
     */
    public boolean isSyncing() {
        return this.progressBar.getVisibility() == View.VISIBLE;
    }

    public void setCount(String count) {
        this.countView.setText(count);
    }
}
