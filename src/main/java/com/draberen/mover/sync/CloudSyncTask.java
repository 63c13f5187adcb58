/*
 * Base class for cloud sync jobs run on a TaskManager thread pool. run() checks network and
 * account, then calls readLocalData and uploadData in that order, stopping between steps once
 * cancelled. Every path through run() ends in finish(), which records the result string, frees
 * subclass resources and removes the task from the manager and from the account listeners. It then
 * reports one outcome to the listener, if one is set: success, auth error, cancel or error. The
 * result string stays "OK" unless a step throws, in which case it takes the exception's message,
 * and that string decides the outcome.
 */
package com.draberen.mover.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.draberen.accounts.AccountProfile;
import com.draberen.accounts.SyncAccountListener;
import com.draberen.mover.db.SyncDao;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudSyncTask implements SyncAccountListener, Runnable {
    protected Context context;
    protected SyncDao database;
    protected AccountProfile accountHelper;
    protected String resultMessage = "OK";
    protected String extraInfo;
    /**
     * Written from other threads (TaskManager.cancelTask, account removal) and read by
     * checkCancelled on the worker thread, hence volatile.
     */
    protected volatile boolean cancelled = false;
    protected boolean authFailed = false;
    protected Thread worker;

    protected ArrayList<Account> backupAccounts;

    /**
     * The HTTP callbacks read total and progress and report progress plus the bytes sent, measured
     * against total.
     */
    protected long total = 0;
    protected long progress = 0;
    protected boolean noPending = false;
    protected int syncVersion = 0;

    protected TaskState state = TaskState.IDLE;
    protected TaskListener listener = null;
    /**
     * Set to this in run(); finish() passes it to removeTask.
     */
    protected CloudSyncTask runningTask;
    protected long taskId;

    protected ContentResolver resolver = null;
    protected HashMap<String, Long> cache = null;

    public CloudSyncTask(Context context) {
        this.context = context;
        database = new SyncDao(context);

        accountHelper = CloudAvatarUtil.getCloudAccount(context);
        // Registers for account changes as soon as the task is built; finish() unregisters it.
        CloudAvatarUtil.getCloudAccountManager(context).addListener(this);

        resolver = this.context.getContentResolver();
        this.backupAccounts = new ArrayList<Account>();
        // True when no account is signed in or getLastLogTime returns 0 for this task type and
        // account. With no account, run() ends the task through finish().
        noPending = accountHelper == null || database.getLastLogTime(getTaskType(), true, accountHelper.getId()) == 0;
        this.syncVersion = CloudSyncCommonUtil.getCloudSyncOptionId(context);
    }

    /**
     * Begin to sync, main process in this function
     */
    @Override
    public void run() {
        CloudSyncCommonUtil.logDebug("CloudSyncBaseTask", "run()");
        // Kept so that finish() can interrupt the thread that ran the task.
        worker = Thread.currentThread();
        runningTask = this;
        state = TaskState.RUNNING;
        // Skips both steps. With an account but no network, finish() still logs this message; with
        // no account, recordResult is not called.
        if (!CloudSyncCommonUtil.isNetworkUsable(context, false) || accountHelper == null) {
            resultMessage = "net work net avaliable or account is null";
            finish();
            return;
        }

        try {
            if (listener != null) listener.onStart(getTaskType());

            checkCancelled();
            // read local data
            readLocalData();
            
            checkCancelled();
            // upload data
            uploadData();
        } catch (Exception ex) {
            ex.printStackTrace();
            resultMessage = ex.getMessage();
        } finally {
            finish();
        }
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    public TaskState getState() {
        return state;
    }

    public void cancel(Object... args) {
        if (!cancelled) {
            cancelled = true;
            state = TaskState.CANCELLED;
        }
    }

    public void interruptWorker() {
        if (worker != null) worker.interrupt();
    }

    protected void checkCancelled() {
        try {
            if (cancelled) throw new Exception("Cancelled..");
        } catch (Exception e) {
            // rethrow the checked exception unchanged without declaring it
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void finish() {
        // recordResult runs before release() and before database is nulled, because subclasses
        // write the log through database. Its failures are dropped so that teardown continues.
        if (database != null && accountHelper != null) {
            try {
                recordResult(resultMessage);
            } catch (Exception ignored) {
            }
        }
        release();

        database = null;
        if (cache != null) {
            cache.clear();
            cache = null;
        }

        // Messages built as prefix + ";" + code, as ContactsCallback and CalendarCallback build
        // them, match here when the code is 401001.
        if (resultMessage != null && resultMessage.contains(";401001")) authFailed = true;
        // Under the shared lock, this task is removed before taskCount is read, so the last task
        // to finish sees 0 and releases the wake lock.
        synchronized (CloudSyncCommonUtil.lock) {
            CloudSyncCommonUtil.getSyncManager().removeTask(runningTask);
            CloudAvatarUtil.getCloudAccountManager(context).removeListener(this);

            if ("OK".equals(resultMessage)) {
                if (listener != null) listener.onSuccess(getTaskType());
            } else {
                // An auth failure takes precedence over cancellation. Both clear the manager's
                // stored events, so listeners added later are not replayed a stale start or
                // progress event.
                if (authFailed) {
                    if (listener != null) listener.onAuthError(getTaskType());
                    CloudSyncCommonUtil.getSyncManager().clearRecords();
                } else if (cancelled) {
                    if (listener != null) listener.onCancel(getTaskType());
                    CloudSyncCommonUtil.getSyncManager().clearRecords();
                } else {
                    if (listener != null) listener.onError(getTaskType(), 0);
                }
            }
            if (CloudSyncCommonUtil.getSyncManager().taskCount() == 0) CloudSyncCommonUtil.releaseWakeLock();
        }
        context = null;
        state = TaskState.FINISHED;
        // worker is the thread that ran run(), so when finish() is called from run() this
        // interrupts the current thread.
        interruptWorker();
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        // Equality depends on the task type alone, also against a boxed Integer, so
        // queue.remove(task) in TaskManager removes whichever queued task has that type.
        if (o instanceof CloudSyncTask) isEqual = getTaskType() == ((CloudSyncTask) o).getTaskType();
        else if (o instanceof Integer) isEqual = getTaskType() == (Integer) o;
        return isEqual;
    }

    protected abstract void recordResult(String msg);

    protected abstract void readLocalData() throws Exception;

    protected abstract void uploadData() throws Exception;

    protected abstract void release();

    public abstract int getTaskType();

    @Override
    public void onFieldChanged(int type, String param) {
        // Type 6 replaces the stored ticket, which NoteSyncTask sends with each upload. Other
        // types are ignored.
        switch (type) {
            case 6: {
                accountHelper.setTicket(param);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onAccountRemoved(Account account) {
        CloudSyncCommonUtil.logDebug("CloudSyncBaseTask", "remove account");
        // Only the flag is set, not the state, so the task stops at its next checkCancelled and
        // finish() reports a cancel.
        cancelled = true;
    }

    @Override
    public void onAccountAdded(Account account) {
       
    }

    /**
     * CRC32 of the item's JSON without "v", with brackets turned into braces, so {"a":[1]} is
     * hashed as {"a":{1}}. Changing this normalisation changes every stored hash. A null item
     * gives null.
     */
    protected String changeHash(SyncChange item) throws JSONException {
        if (item != null) {
            JSONObject json = new JSONObject(item.toJson().toString());
            json.remove("v");
            String jsonStr = json.toString();
            jsonStr = jsonStr.replace("[", "{").replace("]", "}");
            return CloudSyncCommonUtil.crc32(jsonStr);
        } else {
            return null;
        }
    }

    /**
     * Stores the given list itself, not a copy, after logging each account, and returns this so
     * calls can be chained.
     */
    public CloudSyncTask setBackupAccounts(ArrayList<Account> backupAccounts) {
        for (Account account : backupAccounts) CloudSyncCommonUtil.logDebug("CloudSyncBaseTask", "setBackUpAccounts, account=" + account.name + "/" + account.type);
        this.backupAccounts = backupAccounts;
        return this;
    }
}
