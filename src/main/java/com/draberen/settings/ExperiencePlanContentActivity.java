/*
 * Shows a locale-specific HTML page from the app's assets in a WebView, with network loads and
 * JavaScript turned off. Its title bar depends on how the screen was opened. When the launching
 * intent's IS_FROM_DIALOG extra is true, a confirm button closes the screen and finish slides it
 * down. Otherwise a back control closes it with a left/right slide.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.TextUtils;

public class ExperiencePlanContentActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Set in initTitleBar and read by finish to choose the exit animation; stays false when there
	 * is no intent.
	 */
	private boolean fromDialog = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through BaseActivity, so the layout is wrapped in the shadow view.
		setContentView(R.layout.activity_experience_content);
		initWebView();
		onAgreementChanged(true);
		initTitleBar();
		
		
	}
	


    private void initTitleBar() {
    	Resources res = getResources();
        TextView leftTitle = (TextView) findViewById(R.id.setting_titlebar_back);
        leftTitle.setBackgroundResource(R.drawable.setting_button_back);
		Button confirmBtn = (Button) findViewById(R.id.setting_titlebar_confirm);
		Intent i = getIntent();
		if (i != null) {
			// A missing extra counts as false and selects the back control.
			fromDialog = i.getBooleanExtra("smartisan.intent.extra.IS_FROM_DIALOG", false);
			
			if(fromDialog){
				leftTitle.setVisibility(View.GONE);
				confirmBtn.setVisibility(View.VISIBLE);
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}else{
				leftTitle.setVisibility(View.VISIBLE);
				confirmBtn.setVisibility(View.GONE);
				leftTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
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
		
		// Only the local asset page is loaded, so the page cannot fetch anything over the network.
		settings.setBlockNetworkLoads(true);
		settings.setJavaScriptEnabled(false);
		webView.setWebChromeClient(new ExperiencePlanWebChromeClient(this));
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
     * Maps the default locale's country: CN to the base file, TW to the _tw file, any other
     * non-empty country to the _en file, and an empty country to null; en_US gives "US" and so the
     * _en file.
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
        // A URL is returned only for a file that can actually be opened from assets.
        if (fileName != null && assetExists(fileName)) {
            url = "file:///android_asset/" + fileName;
        }
        return url;
    }
	
    /**
     * Tests for the file by opening and closing it; an IOException means absent.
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

	@Override
	public void finish() {
		// The transition is overridden right after finish so that it replaces the default exit
		// animation.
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
		// Releases the WebView's memory and then destroys it when the activity goes away.
		if(webView != null){
			webView.freeMemory();
			webView.destroy();
		}
	}
	void onAgreementChanged(boolean isAgree) {
	}
	
	
}
