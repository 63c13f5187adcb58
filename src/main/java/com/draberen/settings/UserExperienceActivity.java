/*
 * Shows the same locale-specific asset page as ExperiencePlanContentActivity, with network loads
 * and JavaScript off, plus a SwitchEx tied to a stored on/off setting. onResume reads
 * CloudSyncCommonUtil.isPlanEnabled into the switch, and changes to the switch go to
 * UserExperienceCheckedListener. setExperienceEnabled is package-visible for writing the value
 * back through CloudSyncCommonUtil.setPlanEnabled. The IS_FROM_DIALOG extra decides both which
 * title-bar button shows and which exit animation finish plays.
 */
package com.draberen.settings;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.widget.SwitchEx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.TextUtils;

public class UserExperienceActivity extends BaseActivity {
    private WebView webView;
    /**
     * Package-visible; set from the intent in initTitleBar and read by finish.
     */
    boolean fromDialog = false;
    private SwitchEx switchView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_experience);
		initTitleBar();
		initWebView();
		switchView = (SwitchEx) findViewById(R.id.user_experience_switch);
		// The listener is attached in onCreate, before the first onResume sets the switch from the
		// stored value.
		switchView.setOnCheckedChangeListener(new UserExperienceCheckedListener(this));
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored value on every resume, so a change made while this screen was away
        // shows here.
        syncSwitchState();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void initTitleBar() {
        Resources res = getResources();
        Button leftBtn = (Button) findViewById(R.id.setting_titlebar_back);
        leftBtn.setBackgroundResource(R.drawable.setting_button_back);
        leftBtn.setText(res.getString(R.string.title_activity_setting));
        // This listener stays only when there is no intent; otherwise one of the branches below
        // replaces or hides this button.
        leftBtn.setOnClickListener(new UserExperienceCloseListener(this));

		Button rightBtn = (Button) findViewById(R.id.setting_titlebar_confirm);
		Intent i = getIntent();
		if (i != null) {
			// A missing extra counts as false, which shows the left button.
			fromDialog = i.getBooleanExtra("smartisan.intent.extra.IS_FROM_DIALOG", false);
			
			if(fromDialog){
				leftBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setOnClickListener(new UserExperienceBackListener(this));
			}else{
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
				leftBtn.setOnClickListener(new UserExperienceDismissListener(this));
			}
			
		}
        TextView titleText = (TextView) findViewById(R.id.setting_titlebar_title);
    	String titleStr = res.getString(R.string.user_experience_title_txt);
        titleText.setText(titleStr);
    }
	
	private void initWebView(){
		webView = (WebView)findViewById(R.id.experience_plan_info);
		final WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		// Network loads are blocked, so only the local asset page can load.
		settings.setBlockNetworkLoads(true);
		settings.setJavaScriptEnabled(false);
		loadContent();
		
	}
	private void loadContent(){
		String url = buildContentUrl();
		// A null URL means no matching asset, and the WebView is left empty.
		if(webView != null && url != null){
			webView.loadUrl(url);
		}
	}
	
    /**
     * Same country mapping as ExperiencePlanContentActivity: zh_TW gives "TW" and the _tw file, an
     * empty country gives null.
     */
    private String buildContentUrl() {
    	String url = null;
        String fileName = null;
        String country = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(country)) {
            if (country.equals("CN")) {
                fileName = "smartisan_experience_plan_content.html";
            } else if (country.equals("TW")) {
                fileName = "smartisan_experience_plan_content_tw.html";
            } else {
                fileName = "smartisan_experience_plan_content_en.html";
            }
        }
        if (fileName != null && assetExists(fileName)) {
            url = "file:///android_asset/" + fileName;
        }
        return url;
    }
	
    /**
     * Tests for the file by opening and closing it; an IOException counts as missing.
     */
    private boolean assetExists(String fileName) {
        AssetManager assets = getResources().getAssets();
        boolean exists = false;
        try {
            InputStream is = assets.open(fileName);
            if (is != null) {
                is.close();
                exists = true;
            }
        } catch (IOException e) {
            exists = false;
        }
        return exists;
    }
	
	/**
	 * Stores the setting; syncSwitchState reads it back on the next resume.
	 */
	void setExperienceEnabled(boolean enable) {
        CloudSyncCommonUtil.setPlanEnabled(this, enable);
    }

    private void syncSwitchState() {
        boolean isEnable = CloudSyncCommonUtil.isPlanEnabled(this);
        // Null only before onCreate has found the switch.
        if (switchView != null) {
            switchView.setChecked(isEnable);
        }
    }
	
	@Override
	public void finish() {
		// The transition is overridden right after finish, so the flag picks a slide-down or a
		// left/right exit.
		super.finish();
		if(fromDialog){
			overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
		}else{
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Destroys the WebView when the activity goes away.
			webView.destroy();
		}
	}

}
