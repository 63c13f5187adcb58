package com.draberen.accounts;

import android.accounts.Account;
import android.accounts.AccountManagerFuture;

/**
 * Removes the account on a worker thread and reports through ResultCallback. onStart fires
 * before removal, onSuccess on success, and onFailure when removal returns false or fails.
 */
class AccountRemover implements Runnable {
    final LocalAccountManager manager;
    final ResultCallback cb;
    final Account localAccount;
    final Object[] args;
    final String userId;

    AccountRemover(final LocalAccountManager manager, ResultCallback cb, Account localAccount,
                          Object[] args, String userId) {
        this.manager = manager;
        this.cb = cb;
        this.localAccount = localAccount;
        this.args = args;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            if (cb != null) {
                cb.onStart(null);
            }
            AccountManagerFuture<Boolean> future = manager.accountManager.removeAccount(localAccount, null,
                    null);
            boolean result = future.getResult();
            if (result) {
                if (cb != null) {
                    cb.onSuccess(null);
                }
                // Listeners are told only when removeLocalAccount got no extra arguments. The
                // account is rebuilt from the saved user id because the original is gone.
                if (args.length == 0) {
                    manager.notifyListeners(new Account(userId, "com.draberen.mover"), 0);
                }
            } else {
                if (cb != null) {
                    cb.onFailure(null);
                }
            }
        } catch (Exception e) {
            // A failed removal is reported like one that returned false.
            e.printStackTrace();
            if (cb != null) {
                cb.onFailure(null);
            }
        }
    }
}
