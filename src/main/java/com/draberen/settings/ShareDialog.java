package com.draberen.settings;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draberen.mover.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Offers six share targets. shareComponents holds, in the order of TARGET_IDS, the activity of
 * each target app that takes an image, or null when the app is missing; the share image is the
 * app icon written to a file.
 */
public class ShareDialog extends Dialog {
    private static final int[] TARGET_IDS = {R.id.share_weibo, R.id.share_weixin, R.id.share_twitter,
            R.id.share_qzone, R.id.share_weixin_timeline, R.id.share_facebook};
    private static final String[] TARGET_NAMES = {"Weibo", "WeChat", "Twitter", "Qzone", "WeChat Moments",
            "Facebook"};
    private static final String[] TARGET_PACKAGES = {"com.sina.weibo", "com.tencent.mm", "com.twitter.android",
            "com.qzone", "com.tencent.mm", "com.facebook.katana"};

    final Context context;
    final ComponentName[] shareComponents = new ComponentName[TARGET_IDS.length];
    private Uri shareUri;

    public ShareDialog(Context context) {
        super(context);
        this.context = context;
        setTitle(R.string.share_dialog_send_method);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < TARGET_IDS.length; i++) {
            Button target = new Button(context);
            target.setId(TARGET_IDS[i]);
            target.setText(TARGET_NAMES[i]);
            target.setOnClickListener(new ShareTargetClickListener(this));
            layout.addView(target);
        }
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new DismissDialogListener(this));
        layout.addView(cancel);
        setContentView(layout);
    }

    /**
     * Looks the target apps up again and rewrites the share image off the main thread; the
     * activity calls it on every resume, its first included.
     */
    public void refresh() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(send, 0);
        for (int i = 0; i < TARGET_IDS.length; i++) {
            shareComponents[i] = null;
            for (ResolveInfo handler : handlers) {
                ActivityInfo activity = handler.activityInfo;
                // The two WeChat targets share a package; the moments one is the timeline activity.
                if (activity.packageName.equals(TARGET_PACKAGES[i])
                        && (TARGET_IDS[i] == R.id.share_weixin_timeline) == activity.name.contains("TimeLine")) {
                    shareComponents[i] = new ComponentName(activity.packageName, activity.name);
                    break;
                }
            }
        }
        new Thread(new ShareDialogUpdateTask(this)).start();
    }

    void updateShareImage() {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        Bitmap bitmap = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 192, 192);
        icon.draw(new Canvas(bitmap));
        File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            shareUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Uri getShareUri() {
        return shareUri;
    }
}
