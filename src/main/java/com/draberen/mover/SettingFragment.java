/*
 * Backup settings screen. It shows the last backup time and item count for contacts and calendar.
 * A backup click checks sign-in and network type, then requests the account's version file.
 * SyncCallback posts the outcome as code 10. On OK, handleStateMessage builds the sync tasks and
 * hands them to syncRunner. Sync manager events come back through syncObserver as codes 1, 2, 3
 * and 7, which update the switches and show toasts. Reads of the manager's task count and task
 * submissions all take CloudSyncCommonUtil.lock. onDestroyView drops the view listeners, and
 * onCreateView rebuilds them.
 */
package com.draberen.mover;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.accounts.AccountProfileListener;
import com.draberen.accounts.BaseFragment;
import com.draberen.mover.db.SyncDao;
import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.selector.NoteSelector;
import com.draberen.mover.selector.NoteTableFile;
import com.draberen.mover.sync.CalendarTask;
import com.draberen.mover.sync.CloudSyncTask;
import com.draberen.mover.sync.ContactsSyncTask;
import com.draberen.mover.sync.NoteSyncTask;
import com.draberen.mover.sync.TaskFactory;
import com.draberen.mover.sync.TaskListener;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.widget.OnSwitchCheckedListener;
import com.draberen.mover.widget.SettingItemSwitch;
import com.draberen.mover.widget.SyncRunner;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Settings page for the contacts (id 1) and calendar (id 2) backups. UI updates arrive through
 * settingHandler. Switch changes, button clicks and account changes arrive through listeners built in
 * the constructor, and again in onCreateView after onDestroyView has dropped them.
 */
public class SettingFragment extends BaseFragment {

    /**
     * Note tables found on this device, reloaded in each onCreateView. Only the first entry is
     * ever synced.
     */
    private ArrayList<NoteTableFile> notes;
    private HandlerThread observerThread;
    /**
     * Built in onCreateView on observerThread's looper. It receives code 0 from requestRefresh.
     */
    private CountHandler countHandler;
    private RelativeLayout backUpLayout;
    private ProgressBar backupProgress;
    private ImageView moreButton;

    SettingItemSwitch contactsSwitch;
    SettingItemSwitch calendarSwitch;

    /**
     * The two switches, told the hidden value in onHiddenChanged. Null after onDestroyView.
     */
    private ArrayList<ToggleCallback> visibilityListeners;
    /**
     * Log store read for the last backup time in handleSyncMessage. Created in onCreateView.
     */
    private SyncDao statusDb;
    private SyncRunner syncRunner;
    ArrayList<Integer> pendingIds = new ArrayList<Integer>();
    Handler settingHandler = null;
    private TaskListener syncObserver;
    private AccountProfileListener accountListener;
    private ImageView headerView;
    private OnSwitchCheckedListener switchListener;
    private TextView titleView;
    private TextView usernameView;
    private Button exitButton;
    private android.view.View.OnClickListener onClickListener;
    /**
     * Set in onCreateView. SettingHandler also reads it to build the count strings.
     */
    Resources resources;

    /**
     * accountListener is made only here: onDestroyView removes it from accountInfo but never nulls
     * it, so onCreateView can add the same object again.
     */
    public SettingFragment() {
        createViewListeners();
        accountListener = new ProfileChangeCallback(this);
    }

    /** The listeners and settingHandler that onDestroyView drops. */
    private void createViewListeners() {
        switchListener = new SwitchCheckListener(this);
        onClickListener = new ButtonClickListener(this);
        syncObserver = new TaskCallback(this);
        settingHandler = new SettingHandler(this);
    }

    /**
     * taskId is the handler's message code: 1 updates the contacts switch and 2 the calendar
     * switch. For 3 and 7 itemSwitch stays null, so only the button and toast are touched. msg.obj
     * must be a TaskEvent.
     */
    void handleSyncMessage(int taskId, Message msg) {
        // textId stays 0 for codes 3 and 7. It is only read when itemSwitch is non-null.
        SettingItemSwitch itemSwitch = null;
        int textId = 0;
        switch (taskId) {
            case 1:
                itemSwitch = contactsSwitch;
                textId = R.plurals.detail_content_contacts;
                break;

            case 2:
                itemSwitch = calendarSwitch;
                textId = R.plurals.detail_content_calendars;
                break;
        }
        TaskEvent event = (TaskEvent) msg.obj;
        // The task's last backup time from the log store, formatted for display. It is read before
        // the state is checked, so every event costs one lookup.
        String timeStr = CloudSyncCommonUtil.formatTime(context,
                statusDb.getLastLogTime(taskId, true, uid));
        String countStr = CloudSyncCommonUtil.getCount(context, taskId);
        switch (event.state) {
            case START:
            case PROGRESS:
                updateBackupButton();
                if (itemSwitch != null && !itemSwitch.isSyncing())
                    itemSwitch.showSyncing();
                break;
            case OK:
            case FAILED:
                // The stored count string is parsed to pick the plural form and is also the
                // fill-in value. For example, "3" selects the quantity-3 form and shows "3".
                if (itemSwitch != null)
                    itemSwitch.showSyncResult(timeStr,
                            resources.getQuantityString(textId,
                                    Integer.parseInt(countStr), countStr));
                // Runs for every task id, including 3 and 7, so the button is re-evaluated and a
                // toast may appear even without a switch to update.
                showSyncResult(event);
                break;
            // A cancelled task only re-evaluates the button. The switch keeps whatever it last
            // showed.
            case CANCEL:
                updateBackupButton();
                break;
        }
    }

    /**
     * Reads the code 10 events posted by SyncCallback. START and PROGRESS mark the backup area
     * busy. OK starts the sync tasks and then falls through to clear the busy state, as FAILED
     * does. CANCEL only shows the log-in-again toast and leaves the busy state unchanged.
     */
    void handleStateMessage(Message msg) {
        TaskEvent event = (TaskEvent) msg.obj;
        switch (event.state) {
            case START:
            case PROGRESS:
                setBackupBusy(true);
                break;
            case OK:
                startSyncTasks();
            case FAILED:
                setBackupBusy(false);
                break;
            case NULL:
                break;
            case CANCEL:
                Toast.makeText(context, context.getString(R.string.relogin_mover), Toast.LENGTH_SHORT)
                        .show();
                break;
        }

    }

    /**
     * When busy, the layout is disabled, dimmed to 0.3 and the spinner shown. false reverses all
     * three.
     */
    private void setBackupBusy(boolean busy) {
        if (busy) {
            backUpLayout.setEnabled(false);
            backUpLayout.setAlpha(0.3F);
            backupProgress.setVisibility(View.VISIBLE);
        } else {
            backUpLayout.setEnabled(true);
            backUpLayout.setAlpha(1.0F);
            backupProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Enabled only when at least one switch is checked and the sync manager has no running task.
     * The shared lock is held while the count is read, the same lock submitTasks takes
     * around submitTask.
     */
    final void updateBackupButton() {
        synchronized (CloudSyncCommonUtil.lock) {
            if ((contactsSwitch.isChecked() || calendarSwitch.isChecked())
                    && CloudSyncCommonUtil.getSyncManager().taskCount() == 0) {
                backUpLayout.setEnabled(true);
                backUpLayout.setAlpha(1F);
            } else {
                backUpLayout.setEnabled(false);
                backUpLayout.setAlpha(0.3F);
            }
        }
    }

    /**
     * When signed out, sends 18 to the base handler. Otherwise the network type decides: 0 sends
     * 11, 1 asks first through the data flow dialog, and 2 goes straight to checkAccount. Any
     * other value does nothing.
     */
    final void onBackupClicked() {
        if (isSignedOut()) {
            handler.sendEmptyMessage(18);
        } else {
            int netState = CloudSyncCommonUtil.getNetworkType(context);
            if (netState == 0) {
                handler.sendEmptyMessage(11);
            } else if (netState == 1) {
                showDataFlowDialog();
            } else if (netState == 2) {
                checkAccount();
            }
        }
    }

    final void checkAccount() {
        CloudSyncCommonUtil.logDebug("SettingFragment", "checkAccount");
        // An exception from requestVersions is reported like a failed request: the error is shown
        // and a FAILED state reaches settingHandler.
        try {
            requestVersions();
        } catch (Exception e) {
            new SyncCallback(this).onError(-1, null);
        }
    }

    /**
     * Runs only after the version request succeeds. Each checked switch adds its task under its
     * id, so syncRunner gets only the ids the user turned on.
     */
    private void startSyncTasks() {
        CloudSyncCommonUtil.logDebug("SettingFragment", "startSyncTasks");
        // A TreeMap keeps the keys ascending, so syncRunner always sees id 1 before id 2.
        TreeMap<Integer, CloudSyncTask> syncTasks = new TreeMap<Integer, CloudSyncTask>();
        if (contactsSwitch.isChecked()) {
            CloudSyncCommonUtil.logDebug("SettingFragment", "prepare contacts task");
            ContactsSyncTask task =
                    (ContactsSyncTask) TaskFactory
                            .create(context, 1);
            syncTasks.put(1, task);
        }
        if (calendarSwitch.isChecked()) {
            CloudSyncCommonUtil.logDebug("SettingFragment", "prepare calenders task");
            CalendarTask task =
                    (CalendarTask) TaskFactory
                            .create(context, 2);
            syncTasks.put(2, task);
        }
        // Notes have no device account, so their task goes to the manager directly, with the
        // first note table this device offers.
        if (CloudSyncCommonUtil.getConfigFlag(context, 3) && !notes.isEmpty()) {
            synchronized (CloudSyncCommonUtil.lock) {
                CloudSyncCommonUtil.getSyncManager().submitTask(
                        ((NoteSyncTask) TaskFactory.create(context, 3)).setNoteFile(notes.get(0)));
            }
        }
        // Starts empty. AccountsCallback is given this list together with the task map.
        ArrayList<CloudSyncTask> returnedTasks = new ArrayList<CloudSyncTask>();
        syncRunner.start(syncTasks.keySet(), new AccountsCallback(this, returnedTasks, syncTasks));
    }

    /**
     * getCount returns a string, so it is parsed to an int here.
     */
    private int getSyncCount(int taskId) {
        return Integer.parseInt(CloudSyncCommonUtil.getCount(context, taskId));
    }

    private boolean isCountZero(int taskId) {
        return getSyncCount(taskId) == 0;
    }

    /**
     * Turns a finished task's event into a toast. The button is re-evaluated first, outside the
     * lock, because updateBackupButton takes the same lock itself.
     */
    private void showSyncResult(TaskEvent event) {
        updateBackupButton();
        synchronized (CloudSyncCommonUtil.lock) {
            // An OK result whose stored count is 0 becomes NULL, changing the event in place. For
            // example, backing up zero contacts shows backup_contacts_exception instead of
            // backup_over.
            if (event.state.equals(TaskState.OK) && isCountZero(event.taskId))
                event.state = TaskState.NULL;

            // Defaults to the contacts text. Only id 2 switches to calendar, so the OK and FAILED
            // texts name contacts for every other id.
            int dataId = R.string.contacts;
            switch (event.taskId) {
                case 2:
                    dataId = R.string.calender;
                    break;
                case 1:
                    break;
                default:
                    break;
            }

            String toast = null;
            switch (event.state) {
                case OK:
                    toast = getString(R.string.backup_over, getString(dataId));
                    break;
                case FAILED:
                    toast = getString(R.string.backup_failure, getString(dataId));
                    break;
                // NULL has texts only for ids 1 and 2. Any other id leaves toast null, and nothing
                // is shown.
                case NULL:
                    switch (event.taskId) {
                        case 1:
                            toast =
                                    getString(R.string.backup_contacts_exception);
                            break;
                        case 2:
                            toast =
                                    getString(R.string.backup_calendars_exception);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            if (toast != null) {
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shown only for network type 1. The cancel and confirm buttons go to DismissDialogListener
     * and PositiveDialogListener, each given this fragment.
     */
    private void showDataFlowDialog() {
        String message = getString(R.string.data_flow_notice_message);
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.BackgroundOnlyTheme))
                .setTitle(R.string.data_flow_notice).setMessage(message)
                .setNegativeButton(android.R.string.cancel, 
                		new DismissDialogListener(this))
                .setPositiveButton(R.string.confirm_to_backup,
                		new PositiveDialogListener(this))
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onCreateView()");
        // onDestroyView nulls the constructor's listeners and settingHandler, so a rebuilt view makes
        // them again.
        if (settingHandler == null)
            createViewListeners();
        // Must exist before any sync event reaches handleSyncMessage, so it is created before the
        // observer is registered.
        statusDb = new SyncDao(context);
        // onDestroyView and onHiddenChanged(true) remove this listener. onHiddenChanged(false)
        // adds it again.
        CloudSyncCommonUtil.getSyncManager().addListener(syncObserver);
        rootView = inflater.inflate(R.layout.cloud_sync_main, container, false);
        View titleBar = rootView.findViewById(R.id.sync_main_title_bar);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        titleView.setText(getString(R.string.smartisan_mover));
        moreButton = (ImageView) titleBar.findViewById(R.id.more_button);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new MoreClickListener(this));

        usernameView = (TextView) rootView.findViewById(R.id.username);
        headerView = (ImageView) rootView.findViewById(R.id.header);
        exitButton = (Button) rootView.findViewById(R.id.exitLogin);
        exitButton.setOnClickListener(onClickListener);
        backUpLayout = (RelativeLayout) rootView.findViewById(R.id.backUpBtn_layout);
        backUpLayout.setOnClickListener(onClickListener);
        backupProgress = (ProgressBar) rootView.findViewById(R.id.backupProgress);
        // Loaded before any backup can start, since startSyncTasks reads notes.
        notes = NoteSelector.getInstance(context).getAvailableNotes();
        refreshUserInfo();
        contactsSwitch =
                (SettingItemSwitch) rootView.findViewById(R.id.contactsSyncSwitchView);
        calendarSwitch =
                (SettingItemSwitch) rootView.findViewById(R.id.calendersSyncSwitchView);
        // A second store, used only to fill the initial times below.
        SyncDao db = new SyncDao(context);
        resources = context.getResources();
        // An empty count string shows setting_not_sync. Otherwise the string is parsed for the
        // plural form; for example, "12" gives the quantity-12 contacts text filled with "12".
        String contactsCount = CloudSyncCommonUtil.getCount(context, 1);
        String calendarCount = CloudSyncCommonUtil.getCount(context, 2);
        String contactsTime = CloudSyncCommonUtil.formatTime(context, db.getLastLogTime(1, true, uid));
        contactsSwitch.updateItem(contactsTime,
                TextUtils.isEmpty(contactsCount) ? getString(R.string.setting_not_sync) : resources
                        .getQuantityString(R.plurals.detail_content_contacts,
                                Integer.parseInt(contactsCount), contactsCount), null);
        String calendarTime = CloudSyncCommonUtil.formatTime(context, db.getLastLogTime(2, true, uid));
        calendarSwitch.updateItem(calendarTime,
                TextUtils.isEmpty(calendarCount) ? getString(R.string.setting_not_sync) : resources
                        .getQuantityString(R.plurals.detail_content_calendars,
                                Integer.parseInt(calendarCount), calendarCount), null);
        contactsSwitch.bindListener(activity, switchListener);
        calendarSwitch.bindListener(activity, switchListener);
        visibilityListeners = new ArrayList<ToggleCallback>();
        visibilityListeners.add(contactsSwitch);
        visibilityListeners.add(calendarSwitch);
        // Paired with removeListener in onDestroyView.
        accountInfo.addListener(accountListener);
        adjustLayoutHeight();
        // countHandler is built on this thread's looper, so requestRefresh messages are handled
        // there rather than on the main thread.
        if (observerThread == null)
            observerThread = new HandlerThread("LocalContentObserver");
        // getLooper below waits until this thread's looper is ready, so countHandler never gets a
        // null looper.
        observerThread.start();
        countHandler = new CountHandler(this, observerThread.getLooper());
        syncRunner = new SyncRunner(activity);
        return rootView;
    }

    /**
     * Switches are restored from stored flags only once the activity exists. The sync service is
     * then started, and a sync is started too when getAgreeTime returns "0". getAgreeTime must not
     * return null here, because equals is called on its result.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CloudSyncCommonUtil.logDebug("SettingFragment", "onActivityCreated()");
        restoreSwitchStates();
        CloudSyncCommonUtil.startSyncService(context, true);
        if (isSignedOut()) {
            handler.sendEmptyMessage(18);
        }
        if (CloudSyncCommonUtil.getAgreeTime().equals("0")) {
            CloudSyncCommonUtil.startSync(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a count refresh to the observer thread. This needs countHandler from
        // onCreateView.
        requestRefresh();
    }

    /**
     * Config flags 1 and 2 use the same ids as the contacts and calendar tasks. The button state
     * is recomputed because it depends on the switches.
     */
    private void restoreSwitchStates() {
        contactsSwitch.setChecked(CloudSyncCommonUtil.getConfigFlag(context, 1));
        calendarSwitch.setChecked(CloudSyncCommonUtil.getConfigFlag(context, 2));
        updateBackupButton();
    }

    /**
     * A sign-in that is still in progress counts as not signed out, so the backup flow is allowed
     * to continue.
     */
    final boolean isSignedOut() {
        return !accountInfo.isSignedIn() && !accountInfo.isSigningIn();
    }

    /**
     * Hiding detaches the sync observer, so no events arrive while hidden. Showing reloads user
     * info and switch states before reattaching. Either way, each visibility listener gets the
     * hidden value.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        CloudSyncCommonUtil.logDebug("SettingFragment", "onHiddenChanged() hidden=" + hidden);
        if (!hidden) {
            refreshUserInfo();
            restoreSwitchStates();
            CloudSyncCommonUtil.getSyncManager().addListener(syncObserver);
        } else {
            CloudSyncCommonUtil.getSyncManager().removeListener(syncObserver);
        }
        for (ToggleCallback listener : visibilityListeners)
            listener.onToggled(hidden);
    }

    final void refreshUserInfo() {
        bindUserInfo(usernameView, headerView);
    }

    @Override
    public void onDestroyView() {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onDestroyView()");
        // Listeners are removed and pending settingHandler messages dropped before the fields are
        // nulled.
        CloudSyncCommonUtil.getSyncManager().removeListener(syncObserver);
        contactsSwitch.unbindListener();
        calendarSwitch.unbindListener();
        if (settingHandler != null)
            settingHandler.removeCallbacksAndMessages(null);
        if (visibilityListeners != null)
            visibilityListeners.clear();
        accountInfo.removeListener(accountListener);
        onClickListener = null;
        syncObserver = null;
        switchListener = null;
        settingHandler = null;
        visibilityListeners = null;
        exitButton.setOnClickListener(null);
        // Stops the looper that countHandler was built on. A quit thread can't be started
        // again, so a rebuilt view makes a new one.
        observerThread.quit();
        observerThread = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onDetach()");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onDestroy()");
        super.onDestroy();
    }

    /**
     * The page name, id and both animation values are fixed constants returned to the base
     * fragment.
     */
    @Override
    public String getPageName() {
        return "SettingFragment";
    }

    @Override
    public int getPageId() {
        return 2182;
    }

    @Override
    public int getEnterAnim() {
        return 0;
    }

    @Override
    public int getExitAnim() {
        return 0;
    }

    /**
     * The lock is taken once per task, not around the whole loop, so other holders of the lock can
     * run between two submissions.
     */
    void submitTasks(ArrayList<CloudSyncTask> tasks) {
        for (CloudSyncTask task : tasks) {
            synchronized (CloudSyncCommonUtil.lock) {
                CloudSyncCommonUtil.getSyncManager().submitTask(task);
            }
        }
    }

    /**
     * Message code 0 goes to countHandler on the observer thread.
     */
    private void requestRefresh() {
        Message msg = new Message();
        msg.what = 0;
        // countHandler is assigned in onCreateView, so this must not run before the view exists.
        countHandler.sendMessage(msg);
    }

    @Override
    public void cancelSync() {
        // syncRunner is null until onCreateView has run.
        if (syncRunner != null)
            syncRunner.cancel();
    }

    /**
     * Requests this account's version file. SyncCallback reports the result to settingHandler as message
     * 10.
     */
    protected void requestVersions() throws Exception {
        CloudSyncCommonUtil.logDebug("SettingFragment", "getVersions");
        // The account id forms part of the request path, and the account ticket is passed along
        // with the request.
        CommonHttpUtils.get("https://api-sync-cloud.example/" + accountInfo.getId()
                + "/version.json", new SyncCallback(this), accountInfo.getTicket(), null, false);
    }
}
