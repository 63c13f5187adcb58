/*
 * Static helpers for a cloud sync client. Most methods read or write flags, counters and ids in
 * private SharedPreferences files ("configuration", "grant" and two more), while the rest probe
 * network state, post upload notifications, format times, reshape bitmaps, check user input, count
 * contacts and calendar events, and run shell commands through su. State shared across calls lives
 * in static fields: a lazily created TaskManager that startSync feeds while holding the public
 * lock, the imei cached by loadImei, agreeTime filled by loadAgreeTime or saveAgreeTime, and a
 * lazily filled fragment-name table. getImei stays null until loadImei has run, and getAgreeTime
 * reports "0" until one of the agree-time setters or loaders has run.
 */
package com.draberen.mover.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.draberen.accounts.MoverActivity;
import com.draberen.mover.R;
import com.draberen.mover.sync.CloudSyncTask;
import com.draberen.mover.sync.TaskFactory;
import com.draberen.mover.sync.TaskManager;
import com.draberen.mover.services.MoverSyncService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class CloudSyncCommonUtil {

    /**
     * Lookup table for md5Hex: index 0 to 15 gives the lowercase hex character for one nibble.
     */
    private static char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Created on the first getSyncManager call and reused for the rest of the process.
     */
    private static TaskManager syncManager;

    /**
     * Stays null until loadImei fills it; after that loadImei returns this cached value without
     * asking the system again.
     */
    private static String imei;

    /**
     * In-memory copy of the stored "agree_to_sync" time string; getAgreeTime turns null or empty
     * into "0".
     */
    private static String agreeTime;

    /**
     * 静态的CPU唤醒锁
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Monitor held by startSync while it creates and submits a task; it is public, so other code
     * can serialize on the same object.
     */
    public static Object lock = new Object();

    /**
     * Builds the TaskManager with constructor argument 3 on the first call and returns that same
     * instance afterwards.
     */
    public static TaskManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new TaskManager(3);
        }
        return syncManager;
    }

    /**
     * The key goes through String.valueOf, so int 1 and String "1" address the same entry, which
     * lets setAllSyncEnabled mix numeric item keys with "agree_to_sync"; commit writes
     * synchronously on the calling thread.
     */
    public static void saveConfigFlag(Context context, Object key,
            boolean dataToSaved) {
        logDebug("CloudSyncCommonUtil", "saveDataToSharedPreference()");
        SharedPreferences settings = getConfigPrefs(context);
        Editor editor = settings.edit();
        editor.putBoolean(String.valueOf(key), dataToSaved);
        editor.commit();
    }

    /**
     * Reads flags written by saveConfigFlag with a numeric key; a missing key gives false, and
     * string keys such as "agree_to_sync" cannot be read through this int signature.
     */
    public static boolean getConfigFlag(Context context, int key) {
        logDebug("CloudSyncCommonUtil", "getDataFromSharedPreference()");
        SharedPreferences settings = getConfigPrefs(context);
        return settings.getBoolean(String.valueOf(key), false);
    }

    /**
     * Counts are kept as strings under "count-" plus the key, so key 2 reads "count-2"; an absent
     * entry returns "0".
     */
    public static String getCount(Context context, int key) {
        SharedPreferences settings = getConfigPrefs(context);
        return settings.getString("count-" + key, "0");
    }

    public static void saveCount(Context context, Object key, String dataToSaved) {
        SharedPreferences settings = getConfigPrefs(context);
        Editor editor = settings.edit();
        editor.putString("count-" + key, dataToSaved);
        editor.commit();
    }

    /**
     * Single file shared by the flags, counts, agree time and temporary sync item below;
     * clearConfig empties all of it.
     */
    public static SharedPreferences getConfigPrefs(Context context) {
        return context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    /**
     * The cache is set before the write, so getAgreeTime reflects the new value even while commit
     * is still running.
     */
    public static void saveAgreeTime(Context context, int dataToSaved) {
        agreeTime = String.valueOf(dataToSaved);
        SharedPreferences settings = getConfigPrefs(context);
        Editor editor = settings.edit();
        editor.putString("agree_time", String.valueOf(dataToSaved));
        editor.commit();
    }

    public static void loadAgreeTime(Context context) {
        SharedPreferences settings = getConfigPrefs(context);
        // Replaces the cache with the stored string, or "0" when nothing was saved.
        agreeTime = settings.getString("agree_time", "0");
    }

    public static String getAgreeTime() {
        return TextUtils.isEmpty(agreeTime) ? "0" : agreeTime;
    }

    public static void startSync(Context context) {
        // Holding the lock makes concurrent callers create and submit their tasks one at a time
        // through the single manager.
        synchronized (lock) {
            CloudSyncTask accountInfoTask = TaskFactory.create(context, 7);
            getSyncManager().submitTask(accountInfoTask);
        }
    }

    /**
     * 是否网络可用
     * 
     * @param context
     * @return
     */

    public static boolean isNetworkUsable(Context context,
            boolean isWifiOnlyEnabled) {
        // A null context reports no usable network instead of throwing.
        if (context == null) {
            return false;
        }

        boolean connectStat = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = null;
        NetworkInfo.State wifi = null;
        // If getNetworkInfo returns null for a network type, the exception is caught and the state
        // stays null, so that type counts as disconnected; a failure on the wifi lookup also skips
        // the mobile lookup, leaving type 0.
        try {
            wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0:无网络 1:移动网络 2:wifi
        int type = 0;
        // wifi
        if (wifi == NetworkInfo.State.CONNECTED) {
            type = 2;
        } else if (mobile == NetworkInfo.State.CONNECTED) {
            type = 1;
        }

        // With wifi-only on, only type 2 counts; otherwise either connection counts. Example:
        // mobile connected and wifi off gives false with wifi-only on and true with it off.
        if (isWifiOnlyEnabled == true) {
            if (type == 2) {
                connectStat = true;
            } else {
                connectStat = false;
            }
        } else {
            if (type == 0) {
                connectStat = false;
            } else {
                connectStat = true;
            }
        }

        return connectStat;
    }

    /**
     * 0:无网络 1:3g 2:wifi
     * 
     * @param context
     * @return
     */

    public static int getNetworkType(Context context) {
        // Same classification as isNetworkUsable, with wifi taking precedence when both are
        // connected; a null context or failed lookups give 0.
        int type = 0;

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobile = null;
            NetworkInfo.State wifi = null;
            try {
                wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // wifi
            if (wifi == NetworkInfo.State.CONNECTED) {
                type = 2;
            } else if (mobile == NetworkInfo.State.CONNECTED) {
                type = 1;
            } else {
                type = 0;
            }
        }
        return type;
    }

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns null for null input or when MD5 is unavailable; otherwise the result is always 32
     * lowercase hex characters (16 digest bytes, two characters each).
     */
    public static String md5Hex(byte[] b) {
        String md5str = null;
        if (b == null) {
            return md5str;
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(b);

            byte[] digest = md5.digest();
            StringBuffer hexstr = new StringBuffer(digest.length * 2);
            char c0, c1;
            for (int i = 0; i < digest.length; i++) {
                // Masking before the shift keeps negative bytes in range: byte 0xA7 gives index 10
                // ('a') for the high nibble and index 7 ('7') for the low one.
                c0 = hexDigits[(digest[i] & 0xf0) >> 4];
                c1 = hexDigits[digest[i] & 0xf];
                hexstr.append(c0);
                hexstr.append(c1);
            }
            md5str = hexstr.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5str;
    }

    public static int dpToPx(Context context, float dp) {

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int)(dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3.
        return (int)(px / scale + 0.5f);
    }

    /**
     * 获取手机号码
     * 
     * @param context
     * @return 手机号码
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only a leading "+86" is removed, so "+86" followed by eleven digits returns the eleven
        // digits; other numbers come back unchanged, and a null number becomes "".
        String phoneNumber = telephonyManager.getLine1Number();
        if (null != phoneNumber && phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3);
        } else if (phoneNumber == null) {
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * @param email
     * @return 是否是邮件地址
     */
    public static boolean isEmail(String email) {
        String strPattern;
        // On API 8 and later the platform email pattern is used; older releases use the local
        // regex, and in both cases the whole trimmed string must match, so email must not be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            strPattern = Patterns.EMAIL_ADDRESS.pattern();
        } else {
            strPattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9]"
                    + "[a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        }

        return Pattern.compile(strPattern).matcher(email.trim()).matches();
    }

    /**
     * @param number
     * @return 是否是手机号码
     */
    public static boolean isPhoneNumber(String number) {
        // Empty input and input ending in a space are rejected. After every "+86" is removed, the
        // rest must be 11 digits: a 1, one digit 1-9, then nine digits. Numbers without "+86" are
        // accepted without any check.
        if (TextUtils.isEmpty(number) || number.endsWith(" ")) {
            return false;
        }
        if (number.startsWith("+86")) {
            number = number.replace("+86", "");
            String pattern = "^(1[1-9])\\d{9}$";
            return Pattern.compile(pattern).matcher(number.trim()).matches();
        }
        // 兼容国际手机号
        return true;
    }

    /**
     * 
     * @param password
     * @return 密码是否符合长度要求
     */
    public static boolean isValidPassword(String password) {
        // Accepts lengths 6 through 16 inclusive; a null password throws.
        if (password.length() < 6 || password.length() > 16) {
            return false;
        }
        return true;
    }

    public static boolean hasAccount(Context context) {
        // True exactly when the account manager returns a non-null profile.
        return CloudAvatarUtil.getCloudAccountManager(
                context).getProfile() != null;
    }

    public static void disableSync(Context context) {
        SharedPreferences settings = getConfigPrefs(context);
        Editor editor = settings.edit();
        // Only the overall agreement flag is cleared; the per-item flags written by
        // setAllSyncEnabled keep their values.
        editor.putBoolean("agree_to_sync", false);
        editor.commit();
    }

    /**
     * @param enableSyncIndex 暂存要开启的同步项
     */
    public static void setEnabledSyncItem(Context context, int enableSyncIndex) {
        SharedPreferences settings = getConfigPrefs(context);
        Editor editor = settings.edit();
        // Stored as an int under its own key, separate from the boolean item flags.
        editor.putInt("enabled_sync_item_temporarily", enableSyncIndex);
        editor.commit();
    }

    public static void setAllSyncEnabled(Context context, boolean enable) {
        // The numeric keys are stored as "1", "2" and "3", the same entries that getConfigFlag
        // reads for ints 1 to 3.
        saveConfigFlag(context, 1, enable);
        saveConfigFlag(context, 2, enable);
        saveConfigFlag(context, 3, enable);
        saveConfigFlag(context, "agree_to_sync", enable);
    }

    public static void clearConfig(Context context) {
        SharedPreferences settings = context.getSharedPreferences("configuration",
                Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // Clears every entry in "configuration", including counts and the agree time, but the
        // static agreeTime cache keeps its value until loadAgreeTime runs again.
        editor.clear();
        editor.commit();
    }

    public static void hideSoftInput(Context context, View view) {
        // A null view makes this a no-op; the window token of the view selects which window's
        // keyboard is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (view != null) {
            // Focus is requested first so the input method has a focused view to attach to.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager)context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    // @description 将图片转换成圆形
    // @param bitmap 要转换的图片
    // @return 返回圆形的Bitmap
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        // 创建一个以原始图片宽度为边长的位图
        int srcWidth = bitmap.getWidth();
        // The output is a square whose side is the source width, so the source height plays no
        // part in the output size.
        Bitmap dstBitmap = Bitmap.createBitmap(srcWidth, srcWidth, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();

        // 得到与原始图片同样大小的矩形
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);

        // 画一个和原始图片同样宽度的圆
        paint.setColor(0xff424242);
        // Integer division sets both centre and radius; a width of 101 gives centre 50 and radius
        // 50, leaving the last column outside the circle.
        canvas.drawCircle(srcWidth / 2, srcWidth / 2, srcWidth / 2, paint);

        // 画图片
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are equal, so the image is drawn unscaled; rows below
        // srcWidth of a tall source fall outside the square and are dropped.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return dstBitmap;
    }

    /**
     * @param orig 做底图的image
     * @param alpha 有透明度的image
     */
    public static Bitmap blendBitmap(Bitmap orig, Bitmap alpha) {
        // orig is scaled to alpha's size, and each output pixel takes its alpha channel from alpha
        // and its RGB from orig.
        int[] alphaPixels = new int[alpha.getWidth() * alpha.getHeight()];
        int[] origPixels = new int[alpha.getWidth() * alpha.getHeight()];

        alpha.getPixels(alphaPixels, 0, alpha.getWidth(), 0, 0, alpha.getWidth(), alpha.getHeight());
        Bitmap dest = Bitmap.createScaledBitmap(orig, alpha.getWidth(),
                alpha.getHeight(), true);
        dest.getPixels(origPixels, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
        int width = alpha.getWidth();
        int height = alpha.getHeight();
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int index = y * width + x;
                // The two masks cover disjoint bits, so the sum acts as a bitwise OR: alpha pixel
                // 0x80FFFFFF and orig 0xFF123456 give 0x80123456.
                origPixels[index] = (alphaPixels[index] & (255 << 24))
                        + (origPixels[index] & 0x00ffffff);
            }
        }
        dest.setPixels(origPixels, 0, width, 0, 0, width, height);
        return dest;
    }

    // 同一天显示时间, 否则显示日期
    public static String formatTime(Context cxt, long ts) {
        // A timestamp of 0 yields an empty string. Otherwise the result is the locale time format
        // when the timestamp falls on today in the default zone, and the locale date format on any
        // other day.
        if (ts == 0) {
            return "";
        }

        TimeZone timeZone = TimeZone.getDefault();

        Calendar target = Calendar.getInstance(timeZone);
        target.setTimeInMillis(ts);

        Calendar cur = Calendar.getInstance(timeZone);
        cur.setTimeInMillis(System.currentTimeMillis());

        String date;
        if (isSameDay(target, cur)) {
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(cxt);
            timeFormat.setTimeZone(timeZone);
            date = timeFormat.format(target.getTime());
        } else {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(cxt);
            dateFormat.setTimeZone(timeZone);
            date = dateFormat.format(target.getTime());
        }
        return date;
    }

    public static String loadImei(Context cxt) {
        // Lookup order is the static cache, then this system setting, then the device id, and
        // finally a generated value; only strings of exactly 15 characters are accepted from the
        // setting or the device.
        String key = "smartisan_cloud_temp_imei";
        if (imei == null) {
            // 1. 查找临时存放的imei
            imei = Settings.System.getString(cxt.getContentResolver(), key);
            if (imei == null || imei.length() != 15) {
                // 2. 查找当前手机默认的imei
                TelephonyManager tm = (TelephonyManager)cxt
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                if (imei == null || imei.length() != 15) {
                    // 3. 找不到, 生成一个
                    imei = String.format("%015d", System.currentTimeMillis());
                }

                // Written back whenever the system setting was missing or invalid, so later
                // processes find the value in step 1.
                Settings.System.putString(cxt.getContentResolver(), key, imei);
            }
        }

        return imei;
    }

    public static void deleteFile(Context cxt, String file) {
        // The name is resolved inside the app's files directory; a missing file is ignored and the
        // result of delete is not checked.
        File f = new File(cxt.getFilesDir() + "/" + file);
        if (f.exists()) {
            f.delete();
        }
    }

    public static String getImei() {
        // Returns null until loadImei has run in this process.
        return imei;
    }

    /**
     * The same intent starts or stops the service depending on start; a null context does nothing.
     */
    public static void startSyncService(Context context, boolean start) {
        logDebug("CloudSyncCommonUtil", "startService()");
        if (context != null) {
            Intent startIntent = new Intent(context, MoverSyncService.class);
            if (start) {
                context.startService(startIntent);
            } else {
                context.stopService(startIntent);
            }
            logDebug("CloudSyncCommonUtil", "The service begin to starting ...");
        }
    }

    /**
     * 释放cpu
     */
    public static void releaseWakeLock() {
        // Releases only a held lock, so calls made after the first release, or before any acquire,
        // do nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /*
     * type: 1 通讯录, 2 日历
     * status: 0/1 显示进度 (args[0] 为 0 至 100 的进度), 2 上传成功, 3 上传失败
     */
    public static void showNotification(Context context, int type, int status,
            Object... args) {

        // Tapping the notification opens MoverActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MoverActivity.class), 0);
        // type doubles as the notification id, so contacts and calendar each keep one notification
        // that later calls replace.
        String title = getNotificationTitle(context, type, status);
        // A null title, from an unknown type or status, means nothing is posted.
        if (!TextUtils.isEmpty(title)) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title).setContentText(context.getString(R.string.clickForDetail)).setSmallIcon(R.drawable.upload_icon)
                    .setContentIntent(contentIntent);

            if (status == 1 || status == 0) {
                // Statuses 0 and 1 require args[0] to be an Integer from 0 to 100; it drives the
                // bar and the percent text, and the notification stays ongoing.
                int progress = (Integer)args[0];
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                builder.setOngoing(true);
            } else {
                builder.setTicker(title);
                builder.setAutoCancel(true);
            }

            NotificationManager mNM = (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // For statuses 0, 2 and 3 the old notification is removed before posting; status 1
            // updates the existing one in place.
            if (status != 1) {
                mNM.cancel(type);
            }
            mNM.notify(type, builder.getNotification());
        }
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager mNM = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancelAll();
    }

    /**
     * Returns null for any type other than 1 or 2, and for any status outside 0 to 3 with a known
     * type.
     */
    private static String getNotificationTitle(Context context, int type, int status) {
        String name = null;
        String text = null;
        // 1: 通讯录, 2: 日历
        switch (type) {
            case 1: {
                name = context.getString(R.string.contacts);
                break;
            }
            case 2: {
                name = context.getString(R.string.calender);
                break;
            }
            default:
                return null;
        }

        switch (status) {
            case 0: // 0和1统一处理, 都显示为正在上传数据
            case 1: {
                text = context.getString(R.string.uploadingData, name);
                break;
            }
            case 2: {
                text = context.getString(R.string.uploadingSuccess, name);
                break;
            }
            case 3: {
                text = context.getString(R.string.uploadingFailure, name);
                break;
            }
        }
        return text;
    }

    public static void copyFile(String srFile, String dtFile) throws IOException {
        logDebug("busybox cp", srFile + " " + dtFile);
        // Both paths are quoted before they reach the root shell; an IOException is thrown only
        // when runRootCommand returns false.
        if (!runRootCommand("busybox cp " + shellQuote(srFile) + " " + shellQuote(dtFile))) {
            throw new IOException("copy fail");
        }
    }

    private static String shellQuote(String arg) {
        // Each embedded quote becomes close-quote, escaped quote, reopen: a'b becomes 'a'\''b'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public static boolean runRootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            // The command and an exit are written to su's stdin, then waitFor blocks until su
            // ends. The result reports only whether this sequence ran without an exception, not
            // the command's exit status.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return true;
    }

    public static boolean isRooted() {
        // Needs both su and busybox, each found in either /system/bin or /system/xbin; any
        // exception leaves the result false.
        boolean rooted = false;
        try {
            boolean suExists = new File("/system/bin/su").exists() ||
                    new File("/system/xbin/su").exists();
            boolean busyboxExists = new File("/system/xbin/busybox").exists() ||
                    new File("/system/bin/busybox").exists();
            if (suExists && busyboxExists) {
                rooted = true;
            }
        } catch (Exception e) {
        }
        return rooted;
    }

    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Year, month and day of month are compared, each in its calendar's own time zone.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DATE) == calendar2.get(Calendar.DATE);
    }

    /**
     * Filled on the first getFragmentName call; a mode not in the table returns null.
     */
    private static SparseArray<String> fragmentNames = new SparseArray<String>();

    public static String getFragmentName(int mode) {
        if (fragmentNames.size() == 0) {
            fragmentNames.put(2177, "LoginFragment");
            fragmentNames.put(2178, "LoginOrRegisterFragment");
            fragmentNames.put(2179, "PasswordInitFragment");
            fragmentNames.put(2180, "RegisterFragment");
            fragmentNames.put(2182, "SettingFragment");
            fragmentNames.put(2181, "UserPromptFragment");
            fragmentNames.put(2183, "SettingAccountInfoFragment");
        }
        return fragmentNames.get(mode);
    }

    /**
     * 获取用户手机所在地区
     * 
     * @return
     */
    public static String getLocale() {
        // Joins language and country with a hyphen, e.g. "zh-CN"; an empty country leaves a
        // trailing hyphen, as in "en-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    // 日志输出已关闭
    public static void logDebug(String TAG, String msg) {
        if (TextUtils.isEmpty(msg)) {
        }
    }

    public static String getUserAgent() {
        return "Mover/0.2.2 (Android; " + Build.MODEL + "; " + Build.VERSION.RELEASE + ")";
    }

    public static int getStatusBarHeight(Context context) {
        // 38 is the pixel fallback when the reflection below fails.
        int statusBarHeight = 38;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The internal dimen field is read reflectively as a resource id and then resolved to
            // pixels for this context.
            int resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static String stripPhoneFormat(String msisdn) {
        if (!TextUtils.isEmpty(msisdn)) {
            // Removes every hyphen and space, so "12-34 56" becomes "123456"; null or empty input
            // is returned unchanged.
            msisdn = msisdn.replaceAll("-", "");
            msisdn = msisdn.replaceAll(" ", "");
        }
        return msisdn;
    }

    /*
     * 去掉了来自订阅的日历源
     */
    private static final String CALENDAR_EVENT_SELECTION = "deleted=0 and calendar_id in "
            + "(select _id from calendars where calendar_access_level=700 or "
            + "calendar_access_level=600)";

    public static int countCalendarEvents(Context ctx) {
        // Queries non-deleted events from calendars whose access level is one of the two listed
        // values, then counts every row whose status is not canceled.
        Cursor cursor = ctx.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {
                    CalendarContract.Events._ID, CalendarContract.Events.STATUS
                }, CALENDAR_EVENT_SELECTION,
                null, null);
        int count = 0;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int status = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.STATUS));
                    if (status != CalendarContract.Events.STATUS_CANCELED) {
                        count += 1;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static int countContacts(Context context) {
        Cursor cursor = null;

        int totalContactsCount = 0;

        // Raw contacts with deleted = 0 are counted through cursor.getCount; a null cursor gives
        // 0.
        cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {
                    ContactsContract.RawContacts._ID
                }, ContactsContract.RawContacts.DELETED + "= ?", new String[] {
                    "0"
                }, null);
        try {
            if (cursor == null) {
                return 0;
            }
            totalContactsCount = cursor.getCount();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalContactsCount;
    }

    public static String crc32(String s) {
        CRC32 crc32 = new CRC32();
        // getBytes uses the platform default charset; the result is the unsigned 32-bit checksum
        // in decimal, from 0 to 4294967295.
        crc32.update(s.getBytes());
        return String.valueOf(crc32.getValue());
    }

    public static String getApiVersion(String url) {
        // Both known endpoint prefixes map to the same version string; any other URL gets "".
        if (url.startsWith("https://api-account.example/v2")) {
            return "20140716.00";
        } else if (url.startsWith("https://api-sync-cloud.example")) {
            return "20140716.00";
        }
        return "";
    }

    public static String getAppLabel(String pkg) {
        // Only the exact package "com.draberen" has no label; its subpackages still get one.
        if (TextUtils.equals("com.draberen", pkg)) {
            return null;
        }

        // fall back to create application label from package name,
        // eg, com.android.browser => Browser
        return capitalizeLastSegment(pkg);
    }

    /**
     * Takes the last dot-separated segment and uppercases its first character. "a." gives "A"
     * because split drops trailing empty strings; an empty pkg throws inside and is returned as
     * "", and a null pkg comes back as null.
     */
    private static String capitalizeLastSegment(String pkg) {
        try {
            String[] segs = pkg.split("\\.");
            StringBuilder sb = new StringBuilder(segs[segs.length - 1]);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            return sb.toString();
        } catch (Exception e) {
        }
        return pkg;
    }

    public static String getHttpDate() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date(cal.getTimeInMillis());
        // Output has the shape "Day, dd Mon yyyy HH:mm:ss GMT", with English day and month names.
        SimpleDateFormat sdf = new SimpleDateFormat("EE, ", Locale.ENGLISH);
        // The weekday is taken in GMT, like the date that follows it.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date) + formatGmtDate(date);
    }

    public static String formatGmtDate(Date date) {
        // A single "y" prints the full year in SimpleDateFormat.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM y HH:mm:ss 'GMT'", Locale.US);
        TimeZone zone = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(zone);
        Calendar cal = new GregorianCalendar(zone);
        cal.setTimeInMillis(date.getTime());
        return sdf.format(date);
    }

    private static int getIntPref(SharedPreferences pref, String key) {
        return pref.getInt(key, 0);
    }

    public static SharedPreferences getGrantPrefs(Context context) {
        return context.getSharedPreferences("grant", Context.MODE_PRIVATE);
    }

    private static void putIntPref(SharedPreferences pref, String key, int value) {
        Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 0 stands for "not generated yet" in the grant file, so a stored id is reused on every later
     * call.
     */
    public static int getCloudSyncOptionId(Context context) {
        int optionId = getIntPref(getGrantPrefs(context),
                "cloud_sync_option_id");
        if (optionId == 0) {
            // Math.random is in [0, 1), so 1 + 8181 * random truncates to an id from 1 to 8181,
            // never 0.
            optionId = (int)(1 + 8181 * Math.random());
            putIntPref(getGrantPrefs(context),
                    "cloud_sync_option_id", optionId);
        }
        return optionId;
    }

    // 判断图片类型
    public static String getImageType(byte[] data) {
        // data must hold at least 8 bytes or the copy throws. The hex prefix is matched against
        // three signatures, and anything unmatched is reported as "png".
        String type = "";

        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = data[i];
        }

        String fileCode = bytesToHex(b);

        if (fileCode.startsWith("474946383961")) {
            type = "gif";
        } else if (fileCode.startsWith("ffd8")) {
            type = "jpeg";
        } else if (fileCode.startsWith("89504e470d0a1a0a")) {
            type = "png";
        } else {
            type = "png";
        }
        return type;
    }

    // 转换为16进制字符串
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0)
            return null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0 to 255, and single-digit results get a leading 0, so 0x0a becomes
            // "0a"; null or empty input returns null.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2)
                sb.append(0);
            sb.append(hv);
        }
        return sb.toString();
    }

    public static void setPlanEnabled(Context context, boolean isEnable) {
        SharedPreferences prefs = context.getSharedPreferences("com_draberen_mover",
                Context.MODE_PRIVATE);
        // This flag lives in its own "com_draberen_mover" file, separate from "configuration", so
        // clearConfig leaves it alone; it reads false until set.
        prefs.edit().putBoolean("prefs_key_plan_enable", isEnable).commit();
    }

    public static boolean isPlanEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com_draberen_mover",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("prefs_key_plan_enable", false);
    }

    /**
     * isFirstEnter returns true until this has committed false.
     */
    public static void markFirstEnterDone(Context context) {
        getMoverPrefs(context).edit().putBoolean("preferences_first_enter", false)
                .commit();
    }

    public static boolean isFirstEnter(Context context) {
        return getMoverPrefs(context).getBoolean("preferences_first_enter", true);
    }

    public static SharedPreferences getMoverPrefs(Context context) {
        return context.getSharedPreferences("com.android.mover_preferences",
                Context.MODE_PRIVATE);
    }

    public static void startActivityWithAnim(final Activity activity, Intent intent) {
        // Adds an int pair extra to the intent before it is started.
        intent.putExtra("smartisanos.intent.extra.ANIM_RESOURCE_ID",
                new int[] {
                        0, R.anim.slide_down_out
                });
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity to apply to that transition.
        activity.overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }
}
