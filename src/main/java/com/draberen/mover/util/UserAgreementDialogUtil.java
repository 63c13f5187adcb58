/*
 * Decides at activity start whether to ask for experience-plan consent or resend the stored
 * choice. showUserAgreementIfNeeded stops once the uploaded flag is set. On first entry it shows
 * the dialog, whose confirm button saves the choice and reports it. Otherwise it reports at once.
 * reportUserAgreement sends a GET on a new thread, and the flag is set only when the request
 * succeeds, so a failed report is retried on the next call.
 */
package com.draberen.mover.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draberen.mover.R;
import com.draberen.settings.ExperiencePlanContentActivity;
import com.draberen.settings.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserAgreementDialogUtil {

    private static boolean agreementShown = false;

    private static boolean hasUploadChoice(Context context) {
        // Same key that saveUploadChoice writes. A missing value counts as not uploaded.
        return CloudSyncCommonUtil.getMoverPrefs(context).getBoolean("whether_user_choice_uploaded", false);
    }

    private static void showExperienceDialog(final Activity activity) {
        CustomDialogBuilder builder = CustomDialogBuilder.newInstance(activity);
        // The dialog is created before its content is filled in. This works because the builder
        // edits live views of the layout inflated in its constructor.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        builder.setTitleText(R.string.setting_user_experience_txt).setContentLayout(
                R.layout.user_experience_plan_view);
        final CheckBox planCheckBox = (CheckBox) builder
                .findViewById(R.id.user_experience_dialog_checkbox);
        // The checkbox starts checked, so confirming without touching it enables the plan.
        planCheckBox.setChecked(true);

        builder.addButton(R.string.confirm, new ConfirmClickListener(dialog, planCheckBox, activity));
        // The dialog is not cancelable, so the back key reaches the activity only through this
        // listener.
        dialog.setOnKeyListener(new BackKeyListener(activity));

        TextView clickTxt = (TextView) builder
                .findViewById(R.id.user_experience_dialog_click_text);
        // The null check lets a content layout without this view still work.
        if (clickTxt != null) {
            clickTxt.setOnClickListener(new ExperienceClickListener(activity));
        }
        dialog.show();
    }

    static void startExperiencePlanActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ExperiencePlanContentActivity.class);
        intent.putExtra("smartisan.intent.extra.IS_FROM_DIALOG", true);

        CloudSyncCommonUtil.startActivityWithAnim(activity, intent);
    }

    public static void reportUserAgreement(Context context) {
        // Reads the saved plan value, so callers must store the choice first, as
        // ConfirmClickListener does.
        boolean isExperienceAllowed = CloudSyncCommonUtil.isPlanEnabled(context);
        try {
            String packageName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // The package and version are URL-encoded, and the URL ends in &1 when the plan is
            // enabled and &0 otherwise.
            String url = "https://stats.example/report.html?agreement&android&"
                    + URLEncoder.encode(packageName, "UTF-8") + "&" + URLEncoder.encode(versionName, "UTF-8")
                    + "&" + (isExperienceAllowed ? 1 : 0);
            // A new thread is started for each report, keeping the network call off the caller's
            // thread. The outcome is visible only through the saved flag.
            new Thread(new UploadRunnable(url, context)).start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("UserAgreementDialogUtil", e.getMessage());
        }
    }

    public static boolean sendJsonRequest(String url){
        HttpRequest request = HttpRequest.get(url).accept("application/json");
        request.gzip().uncompress(true);

        boolean upload_result = false;
        try {
            upload_result = request.ok();
        } catch (Exception e) {
            // Any exception counts as a failed upload, so the flag stays unset and a later call
            // retries.
            Log.e("UserAgreementDialogUtil", "UserAgreementDialog::httpGet get exception" +e);
        }
        return upload_result;
    }

    static void saveUploadChoice(Context context, boolean hasUploadChoice) {
        SharedPreferences prefs = CloudSyncCommonUtil.getMoverPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("whether_user_choice_uploaded", hasUploadChoice);
        // apply writes the flag asynchronously.
        editor.apply();
    }

    public static void showUserAgreementIfNeeded(final Activity activity) {
        // After one successful report, neither the dialog nor another report happens.
        if (!hasUploadChoice(activity)) {
            if (CloudSyncCommonUtil.isFirstEnter(activity)) {
                // On first entry the report is sent from the confirm button, not here.
                showExperienceDialog(activity);
            } else {
                reportUserAgreement(activity);
            }
        }
    }
}
