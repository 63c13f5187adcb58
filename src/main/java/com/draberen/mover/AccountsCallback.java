package com.draberen.mover;

import android.accounts.Account;

import com.draberen.mover.sync.CloudSyncTask;

import java.util.ArrayList;
import java.util.TreeMap;

class AccountsCallback implements com.draberen.mover.sync.AccountsCallback {
    final SettingFragment fragment;
    final ArrayList<CloudSyncTask> results;
    final TreeMap<Integer, CloudSyncTask> taskMap;
    
    AccountsCallback(SettingFragment settingfragment, ArrayList<CloudSyncTask> arraylist, TreeMap<Integer, CloudSyncTask> treemap)
    {
        super();
        fragment = settingfragment;
        results = arraylist;
        taskMap = treemap;
    }

	@Override
	public void onAccountsLoaded(int type, ArrayList<Account> list) {
        // Empty lists are dropped. The tasks gathered so far are submitted once the highest key
        // has reported, whether or not it had accounts.
        if(list.size() != 0)
        {
        	// type must be a key of taskMap, or get returns null and this throws
        	// NullPointerException.
        	results.add(taskMap.get(Integer.valueOf(type)).setBackupAccounts(list));
        } 
        if(taskMap.lastKey().intValue() == type)
            fragment.submitTasks(results);
	}
}
