// Stand-in for the TalkingData analytics SDK's TCAgent: the analytics service can't be had here,
// so each call is only written to the log.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static boolean LOG_ON = true;

    public static void init(Context context) {
        log("init");
    }

    public static void setReportUncaughtExceptions(boolean report) {
        log("setReportUncaughtExceptions " + report);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(Context context, String page) {
        log("onPageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        log("onPageEnd " + page);
    }

    private static void log(String event) {
        if (LOG_ON) {
            Log.d("TCAgent", event);
        }
    }
}
