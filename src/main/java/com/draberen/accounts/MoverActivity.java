/*
 * Hosts the account pages as BaseFragment instances, mirrored in fragmentStack, and moves between
 * them with switchFragment and back. onCreate loads the cached profile, registers
 * AccountChangeListener with the account manager, and opens page 2182 when an account exists or
 * 2178 otherwise. Pages and listeners share the package fields accountInfo, handler, dialog and
 * fragmentStack. The top of fragmentStack is treated as the visible page, so stack edits and
 * committed transactions must stay in step.
 */
package com.draberen.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.draberen.mover.R;
import com.draberen.mover.SettingFragment;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.util.ErrorMessageResolver;
import com.draberen.mover.util.UserAgreementDialogUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.Stack;

public class MoverActivity extends Activity {
    private FragmentManager fragmentManager;
    Context context;
    /**
     * Holds the dialog onCreateDialog built last; the dismiss listeners act on this field.
     */
    Dialog dialog;
    private ProgressDialog progressDialog;
    private ErrorMessageResolver manager;
    AccountProfile accountInfo;
    private AccountProfile tempAccountInfo;
    private boolean isBusy = false;
    /**
     * The bottom entry is the root page and the top entry is the page on screen.
     */
    Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();

    Handler handler = new ActivityHandler(this);

    private SyncAccountListener listener = new AccountChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("MoverActivity", "onCreate()");
        TCAgent.LOG_ON = false;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
        // Clearing saved fragment and dialog state before super.onCreate stops the framework from
        // restoring old pages, so the stack always starts from switchFragment(0, ...) below.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:fragments", null);
            savedInstanceState.putParcelable("android:savedDialogs", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts_main);
        context = getApplicationContext();
        fragmentManager = getFragmentManager();
        accountInfo = CloudAvatarUtil.getCloudAccount(context);
        manager = new ErrorMessageResolver(this);
        // Removed again in onDestroy.
        CloudAvatarUtil.getCloudAccountManager(context).addListener(listener);
        if (CloudSyncCommonUtil.hasAccount(context)) {
            switchFragment(0, 2182, null);
        } else {
            switchFragment(0, 2178, null);
        }
        if (CloudSyncCommonUtil.getImei() == null) {
            CloudSyncCommonUtil.loadImei(context);
        }
        initServices();
        // Runs one second after creation; onDestroy removes it if it is still pending.
        handler.postDelayed(new UpdateCheckRunnable(this), 1000);
    }

    private void initServices() {
        UserAgreementDialogUtil.showUserAgreementIfNeeded(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CloudSyncCommonUtil.logDebug("MoverActivity", "onNewIntent()");
        super.onNewIntent(intent);
        int targetType = intent.getIntExtra("target_fragment_type", -1);
        // Ignored when the extra is missing or only the root page is on the stack.
        if (fragmentStack.size() > 1 && targetType != -1) {
            switchFragment(fragmentStack.get(fragmentStack.size() - 1).getPageId(), targetType, null);
        }
    }

    /**
     * origin is the id of the page asking to move. An origin of 0, or a destination of 2182 or
     * 2178, resets to a single root page. Any other request runs only when origin matches the top
     * page or is negative.
     */
    public synchronized void switchFragment(int origin, int destination, Bundle arguments) {
        CloudSyncCommonUtil.logDebug("MoverActivity", "switchfragment origin = " + origin + " destination is "
                + destination);
        BaseFragment fragment = null;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (origin == 0 || destination == 2182
                || destination == 2178) {
            int size = fragmentStack.size();
            // The first transaction removes every page except the top one; with 3 pages it removes
            // indexes 0 and 1. The top page is left for the animated second transaction.
            for (int i = 0; i < size - 1; i++) {
                transaction.remove(fragmentStack.get(i));
            }
            transaction.commitAllowingStateLoss();

            transaction = fragmentManager.beginTransaction();

            fragment = FragmentFactory.createFragment(destination);
            fragment.setPageArguments(arguments);
            // Startup (origin 0) gets no animation, 2178 uses its own enter and exit pair, and
            // other resets use keep_state with out_to_bottom.
            if (origin == 0) {
                transaction.setCustomAnimations(0, 0);
            } else if (destination == 2178) {
                transaction.setCustomAnimations(fragment.getEnterAnim(), fragment.getExitAnim());
            } else {
                transaction.setCustomAnimations(R.anim.keep_state, R.anim.out_to_bottom);
            }
            // The stack is empty on a fresh start, so there is nothing to pop.
            if (size > 0) {
                transaction.remove(fragmentStack.pop());
            }
            transaction.add(R.id.fragmentContainer, fragment, fragment.getPageName());
            transaction.commitAllowingStateLoss();
            fragmentStack.clear();
            fragmentStack.push(fragment);
        } else {
            if (fragmentStack.get(fragmentStack.size() - 1).getPageId() == origin || origin < 0) {
                BaseFragment target = (BaseFragment) fragmentManager.findFragmentByTag(CloudSyncCommonUtil
                        .getFragmentName(destination));
                // If destination is already on the stack, the stack unwinds back to it; otherwise
                // a new page is pushed.
                if (fragmentStack.contains(target)) {
                    BaseFragment oldEndFragment = fragmentStack.get(fragmentStack.size() - 1);
                    BaseFragment newEndFragment = null;
                    int size = fragmentStack.size() - 1;
                    // Each pass pops one entry and removes the page it examined, so destination
                    // ends on top. E.g. [A,B,C,D] to B: C goes in the first transaction, the old
                    // top D in the second, and the stack is left as [A,B].
                    while (--size > 0) {
                        newEndFragment = fragmentStack.get(size);
                        if (newEndFragment.getPageId() == destination) {
                            break;
                        }
                        fragmentStack.pop();
                        transaction.remove(newEndFragment);
                    }
                    fragmentStack.pop();
                    transaction.commitAllowingStateLoss();
                    transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.keep_state, R.anim.out_to_bottom);
                    transaction.remove(oldEndFragment);
                    transaction.show(newEndFragment);
                    transaction.commitAllowingStateLoss();
                } else {
                    BaseFragment oldEndFragment = (BaseFragment) fragmentManager
                            .findFragmentByTag(CloudSyncCommonUtil.getFragmentName(origin));
                    fragment = FragmentFactory.createFragment(destination);
                    fragment.setPageArguments(arguments);
                    transaction.setCustomAnimations(fragment.getEnterAnim(), fragment
                            .getExitAnim());
                    // The old top is hidden, not removed, so back can show it again.
                    transaction.hide(oldEndFragment);
                    transaction.add(R.id.fragmentContainer, fragment, fragment.getPageName());
                    transaction.commitAllowingStateLoss();
                    fragmentStack.push(fragment);
                }
            } else {
                CloudSyncCommonUtil.logDebug("MoverActivity", "ignore your request from ui.");
            }
        }
    }

    public synchronized void back(View view) {
        for (int i = 0; i < fragmentStack.size(); i++) {
            CloudSyncCommonUtil.logDebug("MoverActivity", "back========" + fragmentStack.get(i).getPageName());
        }

        if (view != null) {
            CloudSyncCommonUtil.hideSoftInput(context, view);
        }

        // With fewer than two pages, back finishes the activity; a page with backBlocked set, or
        // page 2181, ignores the press.
        if (fragmentStack.size() < 2) {
            finish();
        } else {
            final BaseFragment oldEndFragment = fragmentStack.get(fragmentStack.size() - 1);
            if (oldEndFragment.backBlocked || oldEndFragment.getPageId() == 2181) {
                return;
            }
            fragmentStack.pop();
            BaseFragment newEndFragment = fragmentStack.get(fragmentStack.size() - 1);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Leaving 2179, or leaving 2183 with no account, also removes the page beneath and
            // shows the page at index 0. E.g. leaving C in [A,B,C] ends with [A] and A shown.
            if (oldEndFragment.getPageId() == 2179
                    || (oldEndFragment.getPageId() == 2183 && !CloudSyncCommonUtil.hasAccount(context))) {
                transaction.remove(fragmentStack.pop());
                transaction.commitAllowingStateLoss();

                transaction = fragmentManager.beginTransaction();
                newEndFragment = fragmentStack.get(0);
                transaction.setCustomAnimations(R.anim.keep_state, R.anim.out_to_bottom);
                transaction.remove(oldEndFragment);
                transaction.show(newEndFragment);
                transaction.commitAllowingStateLoss();
            } else {
                // A normal back uses the leaving page's pop animations and shows the page beneath,
                // which switchFragment had only hidden.
                transaction.setCustomAnimations(oldEndFragment.getPopEnterAnim(), oldEndFragment.getPopExitAnim());
                transaction.remove(oldEndFragment);
                transaction.show(newEndFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public void switchToRegister(View v) {
        // Takes effect only while page 2178 is on top, since switchFragment ignores a request
        // whose origin does not match.
        switchFragment(2178, 2180, null);

    }

    public void switchToLogin(View v) {
        switchFragment(2178, 2177, null);
    }



    /**
     * Ids 0 and 1 build a network dialog; 2 and 3 build the exit prompts. The result is also kept
     * in the dialog field that the click listeners dismiss. The one-argument form is the one both
     * the framework's default and Robolectric's showDialog call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        String message = null;
        switch (id) {
        case 0:
        case 1:
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.BackgroundOnlyTheme))
                    .setTitle(id == 0 ? R.string.networkDisconnected : R.string.ticket_not_yet)
                    .setMessage(id == 0 ? getString(R.string.reconnectNetwork) : message)
                    .setPositiveButton(android.R.string.ok, new DismissDialogListener(this))
                    .create();
            break;
        case 2:
            message = getString(R.string.disableMoverDesc);
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.BackgroundOnlyTheme)).setTitle(
                    R.string.exit_smartisan_mover).setMessage(message).setPositiveButton(R.string.sureExit,
                    new LogoutClickListener(this)).setNegativeButton(android.R.string.cancel,
                    new KeepLoggedInListener(this)).create();

            break;
        case 3:
            message = getString(R.string.exit_notice_dialog);
            break;
        }
        // Dialog 3 is built after the switch, using the message set in case 3.
        if (id == 3) {
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    R.style.BackgroundOnlyTheme)).setTitle(
                    R.string.exitLogin).setMessage(message).setPositiveButton(R.string.sureExit,
                    new LogoutConfirmListener(this)).setNegativeButton(
                    android.R.string.cancel, new CancelExitListener(this)).create();

        }
        return dialog;
    }

    final void logout() {
        // Message 7 carries the loading string's resource id as obj. Then each of the two pages,
        // if found and visible, deletes the server ticket with its own tag as the reason.
        handler.sendMessage(handler.obtainMessage(7, R.string.loading_logout));
        UserPromptFragment fragment = (UserPromptFragment) fragmentManager.findFragmentByTag("UserPromptFragment");
        SettingFragment settings = (SettingFragment) fragmentManager.findFragmentByTag("SettingFragment");
        if (fragment != null && fragment.isVisible()) {
            fragment.loggedOutFromServer("UserPromptFragment");
        }
        if (settings != null && settings.isVisible()) {
            settings.loggedOutFromServer("SettingFragment");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public Handler getHandler() {
        return handler;
    }

    public AccountProfile getAccountInfo() {
        return accountInfo;
    }

    public AccountProfile getTempAccountInfo() {
        // Created on first call and reused afterwards, so this never returns null.
        if (tempAccountInfo == null) {
            tempAccountInfo = new AccountProfile();
        }
        return tempAccountInfo;
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    protected void onDestroy() {
        CloudSyncCommonUtil.logDebug("MoverActivity", "onDestroy()");
        // Clears pending messages and the delayed update check, then unregisters the listener
        // added in onCreate.
        handler.removeCallbacksAndMessages(null);
        CloudAvatarUtil.getCloudAccountManager(context).removeListener(listener);
        fragmentManager = null;
        listener = null;
        System.gc();
        super.onDestroy();
    }

    final void showProgress(String message) {
        // A single ProgressDialog is built on first use and reused. Any copy already showing is
        // dismissed before the new message is set and it is shown again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.BackgroundOnlyTheme));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dismissProgress();
        progressDialog.setMessage(message);
        progressDialog.show();

    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public ErrorMessageResolver getManager() {
        return manager;
    }

    final void showToast(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TCAgent resume and pause are paired with this activity's own lifecycle.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

}
