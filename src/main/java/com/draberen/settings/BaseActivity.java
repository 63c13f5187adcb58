/*
 * Base activity that wraps every layout set by resource ID in a ShawdowView. On finish it plays
 * the animation pair passed in the launching intent's extra. shouldWrapWithShadow returns true
 * whether or not there is an action bar, so wrapping stays on unless a subclass overrides it.
 */
package com.draberen.settings;

import android.app.Activity;
import android.view.LayoutInflater;

import com.draberen.mover.widget.ShawdowView;

public class BaseActivity extends Activity {

	public BaseActivity() {
		super();
	}

	@Override
	public void finish() {
		super.finish();
		if(getIntent() != null) {
			// Expected to hold the enter animation resource at index 0 and the exit animation
			// resource at index 1.
			int[] animIds = getIntent().getIntArrayExtra("smartisanos.intent.extra.ANIM_RESOURCE_ID");
			if (null != animIds) {
				overridePendingTransition(animIds[0], animIds[1]);
			}
		}
	}

	public void setContentView(int layoutResID) {
        if (shouldWrapWithShadow()) {
            ShawdowView rootView = new ShawdowView(this);
            // The layout is inflated as a child of the shadow view, which then becomes the content
            // root.
            LayoutInflater.from(this).inflate(layoutResID, rootView);
            super.setContentView(rootView);
        } else {
            super.setContentView(layoutResID);
        }
	}

	protected boolean shouldWrapWithShadow() {
	    if (getActionBar() != null) {
	    }
	    return true;
	}

}
