/*
 * Receives a loaded list of device accounts together with an int code.
 */
package com.draberen.mover.sync;

import android.accounts.Account;

import java.util.ArrayList;

public interface AccountsCallback {
	void onAccountsLoaded(int what, ArrayList<Account> accounts);
}
