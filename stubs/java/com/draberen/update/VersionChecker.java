// Stand-in for the maker's update library: fetches the update info JSON
// {"version_code", "version_name", "url", "description"} from the given URL, compares it with the
// app's version code and shows the result. A manual check reports every outcome; an automatic one
// speaks only when a newer version exists.
package com.draberen.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class VersionChecker {
    private final Activity activity;
    private final String url;
    private final boolean manual;
    private final String appName;
    private final long versionCode;
    private boolean cancelable;
    private UpdateProgressListener progressListener;
    private int messageId;
    private ProgressDialog progressDialog;

    public VersionChecker(Activity activity, String url, boolean manual, String appName, long versionCode) {
        this.activity = activity;
        this.url = url;
        this.manual = manual;
        this.appName = appName;
        this.versionCode = versionCode;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setProgressListener(UpdateProgressListener listener) {
        this.progressListener = listener;
    }

    public void setMessage(int messageId) {
        this.messageId = messageId;
    }

    public void check() {
        if (progressListener != null) {
            progressListener.showProgress();
        } else if (manual && messageId != 0) {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(messageId), true, cancelable);
        }
        new Thread(() -> {
            JSONObject info = null;
            try {
                info = fetch();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final JSONObject result = info;
            activity.runOnUiThread(() -> showResult(result));
        }).start();
    }

    private JSONObject fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() / 100 != 2) {
                throw new Exception("update info: HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private void showResult(JSONObject info) {
        if (progressListener != null) {
            progressListener.hideProgress();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (activity.isFinishing()) {
            return;
        }
        if (info == null) {
            if (manual) {
                Toast.makeText(activity, "Could not check for updates", Toast.LENGTH_SHORT).show();
            }
        } else if (info.optLong("version_code") > versionCode) {
            final Uri download = Uri.parse(info.optString("url"));
            new AlertDialog.Builder(activity)
                    .setTitle(appName + " " + info.optString("version_name") + " is available")
                    .setMessage(info.optString("description"))
                    .setCancelable(cancelable)
                    .setPositiveButton("Update", (dialog, which) ->
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, download)))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (manual) {
            Toast.makeText(activity, appName + " is up to date", Toast.LENGTH_SHORT).show();
        }
    }
}
