/*
 * Builds an AlertDialog whose whole body is the custom_dialog layout. The constructor inflates
 * that layout and installs it with setView. The setters then write straight into the layout's
 * title, message, content and button views, and create makes the window full width. Because the
 * builder edits live views, calls made after create, as showExperienceDialog makes them, still
 * change the shown dialog. The title and message overrides send the standard AlertDialog title and
 * message into these views as well.
 */
package com.draberen.mover.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.mover.R;

/**
 *主意：使用native代码的theme
 *使用如下：
 *CustomDialogBuilder builder = CustomDialogBuilder.newInstance(Context context);
 *AlertDialog mAlertDialog = builder.create();
 *mAlertDialog.setCanceledOnTouchOutside(false); 
 *mAlertDialog.setCancelable(false);
 *
 *public CustomDialogBuilder setTitleText(int resId)
 *
 *public CustomDialogBuilder setTitleText(CharSequence title)
 *
 *public CustomDialogBuilder setMessageText(int resId)
 *
 *public CustomDialogBuilder setMessageText(CharSequence message)
 *
 *public CustomDialogBuilder addButton(int resId, View.OnClickListener listener)
 *
 * 替换除了title/button的内容
 *public CustomDialogBuilder setContentLayout(int resId)
 *  
 *mAlertDialog.show();
 *
 */
public class CustomDialogBuilder extends AlertDialog.Builder{
    private Context mContext;
    private View mRootView;
    private LinearLayout mContentView;
    private LinearLayout mButtonsView;
    private TextView mTitle;
    private TextView mMessage;
    private LayoutInflater mInflater;
    /**
     * Holds only the most recently added button. Each addButton call replaces it.
     */
    private Button mButton;
    
    public CustomDialogBuilder(Context context) {
        super(context);
        mContext = context;
        initViews();
    }
    
    private void initViews() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. setView must happen here, before create, so the dialog uses
        // this layout.
        mRootView = mInflater.inflate(R.layout.custom_dialog, null);
        setView(mRootView);
        mTitle = (TextView) mRootView.findViewById(R.id.custom_dialog_title);
        mContentView = (LinearLayout) mRootView.findViewById(R.id.custom_dialog_content);
        mMessage = (TextView) mRootView.findViewById(R.id.custom_dialog_message);
        mButtonsView = (LinearLayout) mRootView.findViewById(R.id.custom_dialog_buttons);
    }
    
    public CustomDialogBuilder setTitleText(int resId) {
        mTitle.setText(resId);
        return this;
    }
    
    public CustomDialogBuilder setTitleText(CharSequence title) {
        mTitle.setText(title);
        return this;
    }
    
    public CustomDialogBuilder setMessageText(int resId) {
        mMessage.setText(resId);
        return this;
    }
    
    public CustomDialogBuilder setMessageText(CharSequence message) {
        mMessage.setText(message);
        return this;
    }
    
    public CustomDialogBuilder addButton(int resId, View.OnClickListener listener) {
        // attachToRoot is false so the layout params come from the button row, and the button is
        // added explicitly below. Buttons appear in the order addButton is called.
        mButton = (Button)mInflater.inflate(R.layout.custom_dialog_button, mButtonsView, false);
        mButton.setText(resId);
        mButton.setOnClickListener(listener);
        mButtonsView.addView(mButton);
        return this;
    }
    
    public CustomDialogBuilder setContentLayout(int resId) {
    	// Clears the container first, so repeated calls replace the content instead of stacking
    	// it. Views found from the previous content are detached.
    	mContentView.removeAllViews();
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(resId, mContentView, true);
        return this;
    }
    
    
    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        // Applied after super.create, so the dialog fills the screen width and takes its height
        // from its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
    
    public View findViewById(int id) {
        // Searches the whole inflated root, so it also finds views from a layout set through
        // setContentLayout.
        return mRootView.findViewById(id);
    }
    
    public static CustomDialogBuilder newInstance(Context context) {
        // Wraps the caller's context in the light device-default theme, so the dialog's look does
        // not depend on the activity theme.
        ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
        return new CustomDialogBuilder(wrappedContext);
    }
    
    @Override
    public AlertDialog.Builder setMessage(int resId) {
    	// Returns this builder, so chained calls continue and the superclass message is never set.
    	return setMessageText(resId);
    }
    
    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
    	return setMessageText(message);
    }
    
    @Override
    public AlertDialog.Builder setTitle(int resId) {
    	// Redirects to the custom title view; the superclass title is never set.
    	return setTitleText(resId);
    }
    
    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
    	return setTitleText(title);
    }
}
