/*
 * Runs one background task through ThreadUtil that queries the contacts provider for type 1 and
 * the calendar provider for any other type, in ascending order, and collects the distinct accounts
 * of rows not marked deleted. Each list is posted to the main thread and handed to the listener
 * there unless cancel was called in the meantime. cancel also stops the row loop of a query in
 * progress. start resets the flag, so a runner can be started again after a cancel.
 */
package com.draberen.mover.widget;

import android.accounts.Account;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.draberen.mover.sync.AccountsCallback;
import com.draberen.mover.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Finds, off the main thread, the device accounts that hold data of each task type (1 contacts,
 * 2 calendar) and hands each list to the listener on the main thread, in ascending type order.
 */
public class SyncRunner {
    private final Activity activity;
    /**
     * Written by cancel and start, and read by the worker thread and the posted runnables, hence
     * volatile.
     */
    private volatile boolean cancelled;

    public SyncRunner(Activity activity) {
        this.activity = activity;
    }

    public void start(Set<Integer> types, final AccountsCallback listener) {
        cancelled = false;
        // Copied before the thread starts, so later changes to the caller's set don't reach the
        // loop.
        final TreeSet<Integer> ordered = new TreeSet<Integer>(types);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (final int type : ordered) {
                    final ArrayList<Account> accounts = loadAccounts(type);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the runnable runs, not when it was posted, so a cancel
                            // between the two still suppresses the callback.
                            if (!cancelled) {
                                listener.onAccountsLoaded(type, accounts);
                            }
                        }
                    });
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    private ArrayList<Account> loadAccounts(int type) {
        Uri uri = type == 1 ? ContactsContract.RawContacts.CONTENT_URI : CalendarContract.Calendars.CONTENT_URI;
        ArrayList<Account> accounts = new ArrayList<Account>();
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"account_name", "account_type"},
                "deleted=0", null, null);
        if (cursor == null) {
            return accounts;
        }
        try {
            // After a cancel the loop stops early and the partial list is still returned and
            // posted; the callback checks the flag again.
            while (cursor.moveToNext() && !cancelled) {
                String name = cursor.getString(0);
                String accountType = cursor.getString(1);
                // Rows without an account can't be selected by account, so they are left out.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(accountType)) {
                    Account account = new Account(name, accountType);
                    // Account equality compares name and type, so an account with many raw
                    // contacts or calendars appears once.
                    if (!accounts.contains(account)) {
                        accounts.add(account);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return accounts;
    }
}
