/*
 * Web page progress watcher that tells the experience plan activity the agreement changed, passing
 * false, once loading reaches 100 percent.
 */
package com.draberen.settings;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ExperiencePlanWebChromeClient extends WebChromeClient {

    final ExperiencePlanContentActivity activity;

    ExperiencePlanWebChromeClient(ExperiencePlanContentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress runs from 0 to 100, so earlier values such as 80 are ignored.
        if (newProgress == 100) {
            activity.onAgreementChanged(false);
        }
    }

}
