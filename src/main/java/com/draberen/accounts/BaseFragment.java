/*
 * Shared base for the account pages that MoverActivity hosts. In onCreate it takes the activity's
 * handler and account profile, or the activity's temporary profile when no one is signed in. It
 * offers empty hooks for pages to override and wraps the account server requests. Each request
 * builds a URL and parameters and hands them to CommonHttpUtils with the ticket and a callback
 * object bound to this fragment. Failures go through showNetworkErrorMsg, which turns HTTP
 * statuses and server error numbers into a message sent to uiHandler after 800 ms.
 */
package com.draberen.accounts;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.mover.R;
import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.util.ErrorMessageResolver;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Application context, not the activity; onDestroy sets it to null.
     */
    public Context context;
    public Handler handler;

    protected MoverActivity activity;
    protected View rootView;
    // Common data
    protected String ticket = null;
    protected String uid = null;
    protected AccountProfile accountInfo = null;

    boolean initialized = false;
    protected boolean isLoading = false;
    protected boolean isResumed = false;
    protected boolean isPaused = false;
    protected CodeCountDownTimer codeTimer;
    protected int countdown = 59;
    protected int errorCount = 0;

    /**
     * While set, MoverActivity.back ignores back presses on this page.
     */
    protected boolean backBlocked = false;
    protected boolean isRequesting = false;
    protected boolean viewDestroyed = false;

    /**
     * Set by switchFragment right after the fragment is created and before it is added, so it is
     * already present when onCreate runs.
     */
    protected Bundle arguments = null;

    /**
     * When set, server error 1501 shows the passwordError string in place of the resolver's
     * message.
     */
    protected boolean showPasswordError = false;
    // Codes sent so far, the resend state of the verification button, the 30 s profile refresh
    // and whether focus changes skip input checks.
    protected int sendCount = 0;
    protected boolean resendPending = false;
    protected boolean polling = false;
    protected boolean ignoreFocusCheck = false;

    /**
     * Page-local handler for error messages; onDestroy clears its queue and sets it to null.
     */
    protected Handler uiHandler = new FragmentMessageHandler(this);
    ResultCallback callback = new AccountRemoveCallbackImpl(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity is a MoverActivity; any other host fails this cast.
        activity = (MoverActivity) getActivity();
        context = activity.getApplicationContext();
        handler = activity.getHandler();
        // The signed-in profile comes first. getTempAccountInfo never returns null, so the
        // fallback branch always runs when there is no signed-in profile, and accountInfo is
        // non-null after onCreate.
        accountInfo = activity.getAccountInfo();
        if (accountInfo != null) {
            uid = accountInfo.getId();
            ticket = accountInfo.getTicket();
        } else if (activity.getTempAccountInfo() != null) {
            accountInfo = activity.getTempAccountInfo();
            uid = accountInfo.getId();
            ticket = accountInfo.getTicket();
        }
        // Paired with onPageEnd in onDestroyView; the base getPageName returns null, so pages
        // override it.
        TCAgent.onPageStart(activity, getPageName());
    }

    /**
     * Sets placeLayout to the screen height minus the title bar and status bar, e.g. 1920 − 144 −
     * 72 = 1704 px.
     */
    protected void adjustLayoutHeight() {
        LinearLayout lineLayout = (LinearLayout) rootView.findViewById(R.id.placeLayout);
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.setting_title_bar_height);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dm.heightPixels - titleHeight - CloudSyncCommonUtil.getStatusBarHeight(context));
        lineLayout.setLayoutParams(params);
    }

    /**
     * Does nothing unless the given context is an Activity; the request goes through the fragment,
     * so the result comes back to this fragment's onActivityResult.
     */
    protected void startActivityIfAttached(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = null;
        // A nextAnim of 0 comes from setCustomAnimations(0, 0) in switchFragment's startup path,
        // and returning null leaves that transition unanimated.
        if (nextAnim == 0) {
            return null;
        } else {
            animator = AnimatorInflater.loadAnimator(context, nextAnim);
            animator.addListener(new AnimationFlagListener(this));
        }

        return animator;
    }

    protected void bindUserInfo(TextView head, ImageView userphoto) {
        CloudAvatarUtil.loadAvatar(userphoto, context);
        // The title falls back from nickname to email, then to phone when email is empty, in both
        // email-verify states.
        if (!TextUtils.isEmpty(accountInfo.getNickname())) {
            head.setText(accountInfo.getNickname());
        } else if (accountInfo.getEmailVerify()) {
            if (!TextUtils.isEmpty(accountInfo.getEmail())) {
                head.setText(accountInfo.getEmail());
            } else {
                head.setText(accountInfo.getPhone());
            }
        } else {
            if (!TextUtils.isEmpty(accountInfo.getEmail())) {
                head.setText(accountInfo.getEmail());
            } else {
                head.setText(accountInfo.getPhone());
            }
        }
    }

    /**
     * Sent from the application context with the task id as the taskId extra.
     */
    protected void sendSyncBroadcast(int taskId) {
        Intent intent = new Intent();
        intent.setAction("com.draberen.cloudsync.user_data_sync_changed");
        intent.putExtra("taskId", taskId);
        context.sendBroadcast(intent);
    }

    /**
     * Empty by default; each page overrides the hooks it needs.
     */
    protected void initViews() {
    }

    protected void initData() {
    }

    protected void onFirstShow() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onResumeData() {
    }

    protected void onUserVisibleChanged(boolean isUserVisible) {
    }

    protected void onLoadData() {
    }

    protected void onRefresh() {
    }

    protected void onStopLoading() {
    }

    protected void onStateChanged(int menuId, boolean onOff) {
    }

    protected void onSaveState() {
    }

    protected void onCleanup() {
    }

    protected void onAnimationStart() {
    }

    protected void fetchUserAccountInfo(final boolean isRunInCurrentThread) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "fetchUserAccountInfo() isRunInCurrentThread="
                + isRunInCurrentThread);
        try {
            // Reads the ticket fresh so the request uses the profile's current one. Any exception,
            // including a null profile, is printed and nothing is sent.
            ticket = accountInfo.getTicket();
            uid = accountInfo.getId();
            CloudSyncCommonUtil.logDebug("BaseFragment", "mUID=" + uid);
            String requestURL = "https://api-account.example/v2/w/";
            HttpCallback callback = new ServerInfoCallback(this, isRunInCurrentThread);
            // The same flag goes to both the callback and the GET so they agree on the calling
            // thread.
            CommonHttpUtils.get(requestURL, callback, ticket, null, isRunInCurrentThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void getTokenByPhone(String secret) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "getTokenByPhone()");
        // The URL is built from the profile id, and the secret is sent with a POST;
        // PhoneTokenCallback handles the reply.
        String url = "https://api-account.example/v2/users/" + accountInfo.getId() + "/token/";
        JSONObject params = new JSONObject();
        try {
            params.put("for", "UPDATE_EMAIL");
            params.put("to", "cellphone");
            params.put("secret", secret);
            HttpCallback callback = new PhoneTokenCallback(this);
            CommonHttpUtils.postJsonWithTicket(url, params, callback, ticket, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getTokenByPhone, this sends the code as cellphone_code with from=cellphone, and the
     * caller supplies the callback.
     */
    protected void getTokenByPhoneVerifyCode(String code, HttpCallback callback) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "getTokenByPhoneVerifyCode()");
        String url = "https://api-account.example/v2/users/" + accountInfo.getId() + "/token/";
        JSONObject params = new JSONObject();
        try {
            params.put("for", "UPDATE_EMAIL");
            params.put("from", "cellphone");
            params.put("cellphone_code", code);
            // Sent as a PUT, where getTokenByPhone uses a POST.
            CommonHttpUtils.putJsonAsync(url, params, callback, ticket, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the ticket on the server; MoverActivity.logout passes the calling page's tag as the
     * reason, which LogoutCallback receives.
     */
    protected void loggedOutFromServer(String reason) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "loggedOutFromServer()");
        try {
            String requestURL = "https://api-account.example/v2/tickets/";
            HttpCallback callback = new LogoutCallback(this, reason);
            CommonHttpUtils.delete(requestURL, callback, ticket, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either step can be skipped: when dismissProgress is set, message 8 is queued on the activity
     * handler first, and then msg, if non-null, goes to its own target.
     */
    void dismissProgressAndSend(Message msg, boolean dismissProgress) {
        if (dismissProgress) {
            handler.sendEmptyMessageDelayed(8, 0);
        }
        if (msg != null) {
            msg.sendToTarget();
        }
    }

    /**
     * Maps the request id onto arg1: ids 1 and 8 give 2, 9 gives 4, 2 gives 1 and 11 gives 3. Any
     * other id leaves arg1 at 0 as obtained.
     */
    private void setMessageArg(Message msg, int requestId) {
        switch (requestId) {
        case 1:
        case 8:
            msg.arg1 = 2;
            break;
        case 9:
            msg.arg1 = 4;
            break;
        case 2:
            msg.arg1 = 1;
            break;
        case 11:
            msg.arg1 = 3;
            break;

        }
    }

    /**
     * Returns 0 when the body is not JSON or has no errno. Errno is stored before data is read, so
     * a body with errno but no captcha still returns it. A captcha found is stored as the
     * profile's photo URI for the 1303/1502 branch of showNetworkErrorMsg.
     */
    protected int parseErrno(String str) {
        int errno = 0;
        try {
            JSONObject object = new JSONObject(str);
            errno = object.getInt("errno");
            JSONObject dataJson = object.getJSONObject("data");
            accountInfo.setPhotoUri(dataJson.getString("captcha"));

        } catch (Exception e) {
        }
        return errno;
    }

    /**
     * The first argument is sent as cellphone and the second as email only when exactly two are
     * given. Any exception, including a call with no arguments, sends message 8.
     */
    protected void requestVerificationCode(Object... phoneOrEmail) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "requestVerificationCodeFromServer()");
        JSONObject param = new JSONObject();
        try {
            param.put("cellphone", phoneOrEmail[0]);
            if (phoneOrEmail.length == 2) {
                param.put("email", phoneOrEmail[1]);
            }
            param.put("action", "make");
            String url = "https://api-account.example/v2/cellphone/";
            CommonHttpUtils.postJson(url, param, new CodeCallback(this), null, null, CloudSyncCommonUtil.getLocale());
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(8);
        }

    }

    protected void fetchProtectionInfo() {
        try {
            // Always passes false as the thread flag; SecretCallback gets the reply.
            CommonHttpUtils.get("https://api-account.example/v2/w/protection/", new SecretCallback(this), ticket,
                    null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideKeyboard() {
        CloudSyncCommonUtil.hideSoftInput(context, activity.getCurrentFocus());
    }

    protected void showKeyboardFor(View from) {
        CloudSyncCommonUtil.showSoftInput(context, from);
    }

    /**
     * Here code is the HTTP status and json the body. Non-2xx statuses end in a generic message
     * whose arg1 comes from setMessageArg. A 2xx status means the server answered with an errno,
     * and that errno picks the message.
     */
    public void showNetworkErrorMsg(final int code, final String json, int requestId, Object extra) {
        CloudSyncCommonUtil.logDebug("BaseFragment", "showNetworkErrorMsg() errorCode=" + code + " errorInfo=" + json);
        // The error messages below are sent with the same 800 ms delay, so they arrive together
        // with this runnable.
        handler.postDelayed(new DismissProgressRunnable(this), 800);
        isRequesting = false;
        Message msg = uiHandler.obtainMessage(15);
        // arg2 records connectivity: 6 when the network is usable, 5 when it is not, and -1 for a
        // 2xx status.
        msg.arg2 = CloudSyncCommonUtil.isNetworkUsable(context, false) ? 6 : 5;
        if (code / 100 == 2) {
            msg.arg2 = -1;
        }
        if (code / 100 != 2) {
            // Statuses 9001 and 9002 leave obj null, but the message is still sent. For other
            // statuses the hundreds digit decides the text: 503 / 100 = 5 gives serverError, and
            // 404 / 100 = 4 gives networkConnectError.
            switch (code) {
            case 9001:
            case 9002:
                break;
            case -1:
                msg.obj = getString(R.string.networkConnectError);
                break;
            default:
                msg.obj = code / 100 == 5 ? getString(R.string.serverError)
                        : getString(R.string.networkConnectError);
                break;
            }
            setMessageArg(msg, requestId);
            uiHandler.sendMessageDelayed(msg, 800);
            // With no usable network the activity handler also gets message 11.
            if (msg.arg2 == 5) {
                handler.sendEmptyMessage(11);
            }
            return;
        }

        int detailCode = parseErrno(json);
        // An errno of 0, or a body that did not parse, sends nothing.
        if (detailCode == 0) {
            CloudSyncCommonUtil.logDebug("BaseFragment", "detailCode = 0 ,return showNetworkErrorMsg!!!!");
            return;
        }
        msg.obj = activity.getManager().getErrorMessage(detailCode);
        // Account errors send the message, remove the local account and skip the per-errno
        // handling below.
        if (ErrorMessageResolver.isAccountError(detailCode)) {
            uiHandler.sendMessageDelayed(msg, 800);
            CloudAvatarUtil.getCloudAccountManager(context).removeLocalAccount(null, new Object[0]);
            return;
        }
        // In this path arg1 comes from the errno, not from setMessageArg; errnos not listed keep
        // arg1 at 0.
        switch (detailCode) {
        case 1204:
        case 1206:
            msg.arg1 = 1;
            break;
        case 1207:
        case 1209:
            msg.arg1 = 4;
            break;
        case 1210:
        case 1212:
            msg.arg1 = 3;
            break;
        // 1501 falls through into the next case after optionally swapping the text, so it also
        // downloads the verification icon and sends message 20 at once.
        case 1501:
            if (showPasswordError) {
                msg.obj = getString(R.string.passwordError);
            }

        case 1303:
        case 1502:
            CloudAvatarUtil.downloadVerificationIcon(context, accountInfo.getPhotoUri());
            uiHandler.sendEmptyMessage(20);
            break;
        }
        if (msg.obj != null) {
            uiHandler.sendMessageDelayed(msg, 800);
        } else {
            if (msg.obj != null) {
                uiHandler.sendMessageDelayed(msg, 800);
            }
        }
    }

    /**
     * switchFragment uses this as the fragment tag and TCAgent as the page name.
     */
    public String getPageName() {
        return null;
    }

    /**
     * switchFragment and back compare this id with page ids such as 2178 and 2182.
     */
    public int getPageId() {
        return -1;
    }

    /**
     * The enter and exit pair is used when switchFragment pushes this page; the pop pair below is
     * used when back removes it.
     */
    public int getEnterAnim() {
        return R.anim.in_from_right;
    }

    public int getExitAnim() {
        return R.anim.out_to_left;
    }

    public int getPopEnterAnim() {
        return R.anim.in_from_left;
    }

    public int getPopExitAnim() {
        return R.anim.out_to_right;
    }

    public void setPageArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public void onDestroy() {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onDestroy()");
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CloudSyncCommonUtil.logDebug("BaseFragment", "onDestroyView()");
        // Ends the TCAgent page started in onCreate.
        TCAgent.onPageEnd(activity, getPageName());
        viewDestroyed = true;
        super.onDestroyView();
    }

    protected void showToast(String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * Each call starts its own thread for the download.
     */
    void downloadAvatarInBackground(String photoUrl) {
        new Thread(new AvatarDownloadRunnable(this, photoUrl)).start();
    }

    /**
     * AccountChangeListener calls this on a SettingFragment at the top of the stack when the
     * account is removed.
     */
    protected void cancelSync() {
    }

    // Page hooks run by FragmentMessageHandler and CodeCountDownTimer; each page overrides those
    // it has views for.
    protected void refreshView() {
    }

    protected void showProgress() {
    }

    protected void hideProgress() {
    }

    protected void onVerifySuccess() {
    }

    protected void dismissDialog() {
    }

    protected void clearErrors() {
    }

    protected void resetVerification(boolean showError) {
    }

    protected void enableVerificationButton() {
    }

    protected void resumeVerificationButton(int type, boolean hideNotice) {
    }

    protected void startCountdown() {
    }

    protected void showCountdown() {
    }

    protected void focusCodeInput() {
    }

    protected void focusNewInfoInput() {
    }

    protected void refocusNewInfoInput() {
    }

    protected void showCaptcha() {
    }
}
