/*
 * Static helpers for the cloud account's pictures. Downloads write avatar.png and verification.png
 * into the files path, and AvatarDownloadCallback and VerificationDownloadCallback handle the
 * outcome. loadAvatar later reads avatar.png or falls back to a bundled default. It then crops the
 * picture to a circle, blends a mask over it and sets the result as a view background.
 */
package com.draberen.mover.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.draberen.accounts.AccountProfile;
import com.draberen.accounts.LocalAccountManager;
import com.draberen.mover.R;
import com.draberen.mover.download.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CloudAvatarUtil {
    /**
     * Cached on first use, so later contexts are ignored and the first Context passed is the one
     * kept.
     */
    private static LocalAccountManager cloudManager;

    public static AccountProfile getCloudAccount(Context context) {
        LocalAccountManager manager = getCloudAccountManager(context);
        return manager.getProfile();
    }

    public static LocalAccountManager getCloudAccountManager(Context context) {
        if (cloudManager == null) {
            cloudManager = LocalAccountManager.getInstance(context);
        }
        return cloudManager;
    }

    public static void loadAvatar(ImageView view, Context context) {
        Bitmap avatar = getAvatarBitmap(context);
        // decodeFile also returns null for a file it can't decode, so an unreadable avatar falls
        // back to the default too.
        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_header);
        }
        Bitmap circleAvatar = CloudSyncCommonUtil.toCircleBitmap(avatar);
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask);
        Bitmap result = CloudSyncCommonUtil.blendBitmap(circleAvatar, mask);
        BitmapDrawable drawable = new BitmapDrawable(result);
        view.setBackgroundDrawable(drawable);
    }

    public static Bitmap getAvatarBitmap(Context context) {
        File file = new File(context.getFilesDir() + "/avatar.png");
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static byte[] bitmapToPng(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static void downloadAvatar(Context context, String avatarUrl) {
        CloudSyncCommonUtil.logDebug("CloudSyncAccountsUtil", "downloadAccountAvatar() url=" + avatarUrl);
        // An empty or null URL does nothing, leaving any earlier avatar file and photo URI as they
        // were.
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        try {
            FileDownloader fileDownloader = new FileDownloader();
            fileDownloader.download(avatarUrl, CloudSyncCommonUtil.getFilesPath(context) + "/" + "avatar.png",
                    new AvatarDownloadCallback(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadVerificationIcon(Context context, String iconUrl) {
        CloudSyncCommonUtil.logDebug("CloudSyncAccountsUtil", "downloadAccountVerificationIcon()");
        FileDownloader fileDownloader = new FileDownloader();
        String saveToPath = CloudSyncCommonUtil.getFilesPath(context) + "/" + "verification.png";
        try {
            fileDownloader.download(iconUrl, saveToPath, new VerificationDownloadCallback(context));
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike downloadAvatar, a thrown exception here also deletes verification.png, and no
            // empty-URL check is made first.
            CloudSyncCommonUtil.deleteFile(context, "verification.png");
        }
    }

    public static File getVerificationIconFile(Context context) {
        File file = new File(context.getFilesDir() + "/verification.png");
        if (!file.exists()) {
            // Callers get null rather than a File when no icon has been saved.
            file = null;
        }
        return file;
    }
}
