/*
 * Builds a settings "more" screen with a version label, share, update check, feedback,
 * user-experience, rating, follow entries and a website link, all routed through one onClick that
 * switches on the view ID. initViews looks up the views, fills in the version and weibo name,
 * registers this activity as the listener on each entry and creates the ShareDialog.
 * updateChannelVisibility then shows or hides entries based on the TD_CHANNEL_ID meta-data value.
 * Each follow entry opens an ActionSheetDialog with a single copy item holding either the weixin
 * text or the weibo name. Screens opened from here slide in from the right, and leaving this
 * screen slides it down.
 */
package com.draberen.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draberen.feedbackhelper.FeedbackActivity;
import com.draberen.moreapps.AppsView;
import com.draberen.mover.R;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends Activity implements View.OnClickListener {

    private Button titleBackButton = null;
    private TextView shareButton = null;
    private TextView googleShareButton = null;
    
    /**
     * Created once in initViews; onResume refreshes it only while it is not showing.
     */
    private ShareDialog shareDialog = null;
    
    private TextView gradeText = null;
    private RelativeLayout upgradeLayout = null;
    private RelativeLayout feedbackLayout = null;
    private RelativeLayout experienceLayout = null;
    private AppsView moreAppsView = null;
    private RelativeLayout weixinLayout = null;
    private RelativeLayout weiboLayout = null;
    private RelativeLayout websiteLayout = null;
    
    /**
     * Replaced by a new instance every time a follow dialog is opened.
     */
    ActionSheetDialog followDialog = null ;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume first runs after onCreate, so the dialog already exists here.
        if (shareDialog != null && ! shareDialog.isShowing()) {
            shareDialog.refresh();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        
        ((ScrollView) findViewById(R.id.scroll_view)).smoothScrollTo(0, 0);
        
        titleBackButton = (Button) findViewById(R.id.setting_titlebar_back);
        shareButton = (TextView) findViewById(R.id.setting_share);
        googleShareButton = (TextView) findViewById(R.id.setting_google_share);
        upgradeLayout = (RelativeLayout) findViewById(R.id.more_check_upgradation);
        gradeText = (TextView) findViewById(R.id.setting_grade);
        feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback);
        experienceLayout = (RelativeLayout) findViewById(R.id.setting_user_experience);
        moreAppsView = (AppsView) findViewById(R.id.setting_more_product);
        weixinLayout = (RelativeLayout) findViewById(R.id.setting_follow_weixin);
        weiboLayout = (RelativeLayout) findViewById(R.id.setting_follow_weibo);
        websiteLayout = (RelativeLayout) findViewById(R.id.setting_follow_website);
        
        TextView currentVersionText = (TextView) findViewById(R.id.currentversion);
        try {
            // If the package lookup fails, the version text keeps whatever the layout set.
            PackageInfo info = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            currentVersionText.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initWeiboName();
        
        titleBackButton.setOnClickListener(this);
        
        shareButton.setOnClickListener(this);
        googleShareButton.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        experienceLayout.setOnClickListener(this);
        gradeText.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        
        // updateChannelVisibility runs last because it changes views looked up above.
        shareDialog = new ShareDialog(this);
        updateChannelVisibility();
    }
    
    private void updateChannelVisibility() {
        // Stays -1 when the application info or its meta-data is absent, which selects the default
        // branch.
        int channelID = -1;
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // The meta-data value is cast to Integer, so it must be stored as an integer.
                channelID = (Integer) appInfo.metaData.get("TD_CHANNEL_ID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Channel 101 shows the Google Play share and rating entries instead of the default share entry
        final boolean isTDforOther = (channelID == 101);
        if (isTDforOther) {
            // The top margin is 7 dp converted to pixels, for example 21 px at density 3.0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final float density = getResources().getDisplayMetrics().density;
            params.setMargins(0, (int) (7 * density), 0, 0);
            // These new params replace the upgrade row's existing layout params entirely, keeping
            // only width, height and the new top margin.
            upgradeLayout.setLayoutParams(params);
            // The upgrade row gets the top-item background in this branch.
            upgradeLayout.setBackgroundResource(R.drawable.setting_item_up);
            shareButton.setVisibility(View.GONE);
            googleShareButton.setVisibility(View.VISIBLE);
            gradeText.setVisibility(View.VISIBLE);
        } else {
            // Default channels hide the Google share and rating entries and leave the regular
            // share entry as the layout set it.
            googleShareButton.setVisibility(View.GONE);
            gradeText.setVisibility(View.GONE);
        }
    }

    
    @Override
    public void onClick(View v) {
        
        // Guards against a null view before reading its ID.
        if (null == v) {
            return;
        }
        
        int viewId = v.getId();
        if (viewId == R.id.setting_titlebar_back) {
            finish();
            // Closing through the title bar slides the screen down, the same as pressing back.
            overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
        } else if (viewId == R.id.setting_share || viewId == R.id.setting_google_share) {
            // Both share entries open the same dialog.
            showShareDialog();
            
        } else if (viewId == R.id.more_check_upgradation) {
            UpdateChecker.checkUpdate(this, true, new UpdateViewHolder(this));
        } else if (viewId == R.id.setting_feedback) {
            openFeedback();
        } else if (viewId == R.id.setting_user_experience) {
            openUserExperience();
        } else if (viewId == R.id.setting_grade) {
            openMarket();
        } else if (viewId == R.id.setting_follow_weixin) {
            showFollowDialog(true);
        } else if (viewId == R.id.setting_follow_weibo) {
            showFollowDialog(false);
        } else if (viewId == R.id.setting_follow_website) {
            openWebsite();
        } else if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back uses the same slide-down exit as the title-bar close.
        overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (moreAppsView != null) {
            // Releases the more-apps view when the activity is destroyed.
            moreAppsView.release();
        }
    }
    
    private void initWeiboName() {
        TextView text = (TextView) findViewById(R.id.follow_weibo_name);
        text.setText(buildWeiboName());
    }

    /**
     * Returns "@" followed by the resource string, or null when that string is empty;
     * setText(null) then shows empty text.
     */
    private String buildWeiboName() {
        String weiboName = getResources().getString(R.string.follow_weibo_content);
        String weiboStr = null;
        if (!TextUtils.isEmpty(weiboName)) {
            weiboStr = "@" + weiboName;
        }
        return weiboStr;
    }
    
    private void showShareDialog() {
        shareDialog.show();
    }
    
    
    private void openFeedback() {

        // The back title is added to the intent only when it resolves to a non-empty string.
        String backTitle = null;
        Resources res = getResources();
        if(res != null){
           backTitle = res.getString(R.string.title_activity_setting);
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), FeedbackActivity.class);
        intent.putExtra("theme_style", "deep");
        intent.putExtra("app_name", getString(R.string.app_name));
        intent.putExtra("package_name", getPackageName());
        
        if (!TextUtils.isEmpty(backTitle)) {
            intent.putExtra("back_text", backTitle);
        }
        // Uses the same extra name that BaseActivity.finish reads, so an activity that reads it
        // exits with left_in and right_out.
        intent.putExtra("smartisanos.intent.extra.ANIM_RESOURCE_ID", new int[]{R.anim.left_in, R.anim.right_out});
        startActivity(intent);
        // Forward navigation slides the new screen in from the right.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
    
    
    private void openUserExperience() {
        Intent intent = new Intent();
        intent.setClass(this, UserExperienceActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
    
    /**
     * Tries the Play Store app first by explicit class; if it is not installed, the
     * ActivityNotFoundException falls back to the web store page.
     */
    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName("com.android.vending",
                "com.android.vending.AssetBrowserActivity");
        // NEW_TASK starts the store outside this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openGooglePlay();
        }
    }
    
    private void openGooglePlay() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If nothing can open the web URL either, the failure is only logged.
            e.printStackTrace();
        }
    }
    
    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.company.example"));
        // Opens the site through whatever app handles ACTION_VIEW for that URL.
        startActivity(intent);
    }
    
    private void showFollowDialog(boolean isWeixin) {
        // A fresh sheet is built on each call, with its rows, title and callback set before show.
        followDialog = new ActionSheetDialog(this);
        List<ButtonItem> items = buildFollowItems(isWeixin);
        followDialog.setItems(items);
        
        if (isWeixin) {
            followDialog.setTitle(R.string.follow_dialog_weixin_title_text);
        } else {
            followDialog.setTitle(R.string.follow_dialog_weibo_title_text);
        }
        // Click events from the sheet's action control go to DismissFollowDialogListener.
        followDialog.setCallback(new DismissFollowDialogListener(this));
       
        followDialog.show();
    }

    /**
     * Returns a one-item list; that item copies the chosen text.
     */
    protected List<ButtonItem> buildFollowItems(boolean isWeixin) {
        final String text;
        if (isWeixin) {
            text = getResources().getString(R.string.follow_weixin_content);
        } else {
            // The weibo text includes the "@" prefix and is null when the name resource is empty.
            text = buildWeiboName();
        }
        ArrayList<ButtonItem> items = new ArrayList<ButtonItem>();
        items.add(new ButtonItem(R.string.follow_dialog_coyp_text, new CopyTextClickListener(this, text)));
        return items;
    }
}
