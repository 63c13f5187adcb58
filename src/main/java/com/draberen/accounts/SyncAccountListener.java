/*
 * Observer for LocalAccountManager: account creation, removal and single-field changes by keyName
 * index.
 */
package com.draberen.accounts;

import android.accounts.Account;

public interface SyncAccountListener {
    void onAccountAdded(Account acnt);

    void onAccountRemoved(Account acnt);

    void onFieldChanged(int key, String value);
}
