/*
 * Keeps one shared instance that reads and writes the device account of this app's type.
 * getProfile rebuilds an AccountProfile from user data, saveProfile creates the account from one,
 * the update methods change single fields, and removeLocalAccount deletes the account on a worker
 * thread. Field writes go through updateAccountField, which writes only changed values and then
 * tells SyncAccountListeners through onFieldChanged; creation and removal reach the same listeners
 * through notifyListeners. When several accounts of the type exist, only the first one returned is
 * used.
 */
package com.draberen.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import com.draberen.mover.util.CloudSyncCommonUtil;

/**
 * Wraps the platform AccountManager for the single account of type "com.draberen.mover". Profile
 * fields are stored as user data under the AccountProfile.keyName keys, plus "user_id".
 */
public class LocalAccountManager {

    private ArrayList<SyncAccountListener> listeners;
    /**
     * Created by the first getInstance call and kept from then on; the context given to that first
     * call is the one all later calls share.
     */
    private static LocalAccountManager instance = null;
    /**
     * Package-visible so AccountRemover can call removeAccount on it.
     */
    AccountManager accountManager;
    private Context context;

    private LocalAccountManager(Context context) {
        this.context = context;
        accountManager = AccountManager.get(this.context);
        listeners = new ArrayList<SyncAccountListener>();
    }

    public static LocalAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAccountManager(context);
        }
        return instance;
    }

    private Account getLocalAccount() {
        Account ret = null;
        Account[] localAccount = accountManager.getAccountsByType("com.draberen.mover");
        if (localAccount.length != 0) {
            ret = localAccount[0];
        }
        return ret;
    }

    /**
     * Returns null when no account exists. Verify flags are true only for a stored "true", while
     * agree is false only for a stored "false", so an account without an agree entry reads as
     * agreed; the photo md5 comes from the "photo_uri" entry.
     */
    public AccountProfile getProfile() {
        AccountProfile user = null;
        Account local = getLocalAccount();
        if (local != null) {
            user = new AccountProfile();
            user.setId(accountManager.getUserData(local, "user_id"));
            user.setEmail(accountManager.getUserData(local, "email_addr"));
            user.setEmailVerify("true".equals(accountManager.getUserData(local, "email_verify")));
            user.setNickname(accountManager.getUserData(local, "nickname"));
            user.setTicket(accountManager.getUserData(local, "ticket"));
            user.setPhone(accountManager.getUserData(local, "phone_num"));
            user.setPhoneVerify("true".equals(accountManager.getUserData(local, "phone_verify")));
            user.setAgree(!"false".equals(accountManager.getUserData(local, "agree")));
            user.setPhotoMd5(accountManager.getUserData(local, "photo_uri"));
        }
        return user;
    }

    /**
     * Throws for a null profile and throws rather than create a second account. The ticket doubles
     * as the account password, and listeners hear onAccountAdded with the new account.
     */
    public synchronized void saveProfile(AccountProfile userProfile) throws Exception {
        if (userProfile == null) {
            throw new Exception("sAccount is null!!!");
        }
        Account localAccount = getLocalAccount();
        if (localAccount != null) {
            throw new Exception("smartisan account exists");
        }
        userProfile.dumpToLog();
        Account account = userProfile.toAccount();
        Bundle userData = new Bundle();
        userData.putString("user_id", userProfile.getId());
        userData.putString("email_addr", userProfile.getEmail());
        userData.putString("email_verify", String.valueOf(userProfile.getEmailVerify()));
        userData.putString("nickname", userProfile.getNickname());
        userData.putString("ticket", userProfile.getTicket());
        userData.putString("phone_num", userProfile.getPhone());
        userData.putString("phone_verify", String.valueOf(userProfile.getPhoneVerify()));
        userData.putString("photo_uri", userProfile.getPhotoMd5());
        userData.putString("agree", String.valueOf(userProfile.getAgree()));
        accountManager.addAccountExplicitly(account, userProfile.getTicket(), userData);
        notifyListeners(account, 1);
    }

    /**
     * The ticket is written only when non-empty; the string updates below accept an empty string
     * and skip only null, and the boolean updates always write.
     */
    public void updateTicket(final String ticket) {
        CloudSyncCommonUtil.logDebug("SmartisanAccountManager", "updateTicket ******");
        Account local = getLocalAccount();
        if (local != null && !TextUtils.isEmpty(ticket)) {
            updateAccountField(6, ticket);
        }
    }

    public void updatePhone(final String phone) {
        Account local = getLocalAccount();
        if (local != null && phone != null) {
            updateAccountField(0, phone);
        }
    }

    public void updateNickname(String nickname) {
        Account local = getLocalAccount();
        if (local != null && nickname != null) {
            updateAccountField(2, nickname);
        }
    }

    public void updateEmail(String email) {
        Account local = getLocalAccount();
        if (local != null && email != null) {
            updateAccountField(1, email);
        }
    }

    public void updatePhotoUri(String photoUri) {
        Account localAccount = getLocalAccount();
        if (localAccount != null && photoUri != null) {
            updateAccountField(5, photoUri);
        }
    }

    public void updatePhoneVerify(boolean verify) {
        Account localAccount = getLocalAccount();
        if (localAccount != null) {
            updateAccountField(4, String.valueOf(verify));
        }
    }

    public void updateEmailVerify(boolean verify) {
        Account localAccount = getLocalAccount();
        if (localAccount != null) {
            updateAccountField(3, String.valueOf(verify));
        }
    }

    public void updateAgree(boolean agree) {
        Account localAccount = getLocalAccount();
        if (localAccount != null) {
            updateAccountField(7, String.valueOf(agree));
        }
    }

    /**
     * With no account, reports success through onSuccess on the caller's thread. Otherwise
     * removal runs on a new thread, because the blocking AccountManagerFuture.getResult must not
     * block the main thread.
     */
    public synchronized void removeLocalAccount(ResultCallback cb, Object... args) {
        CloudSyncCommonUtil.logDebug("SmartisanAccountManager", "removeLocalSmartisanAccount!!!");
        Account localAccount = getLocalAccount();
        if (localAccount == null) {
            if (cb != null) {
                cb.onSuccess(null);
            }
            return;
        }
        // The user id is read before removal starts; AccountRemover later names the Account passed
        // to onAccountRemoved with it, so listeners see the user id rather than the stored account
        // name.
        String userId = accountManager.getUserData(localAccount, "user_id");
        Thread threadDel = new Thread(new AccountRemover(this, cb, localAccount, args, userId));
        threadDel.start();
    }

    public void addListener(SyncAccountListener listener) {
        // Duplicates are ignored, so a listener registered twice is still called once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncAccountListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Compares with the stored value first, so writing the same value twice changes nothing and
     * fires no onFieldChanged. Keys follow AccountProfile.keyName; for example, key 6 writes
     * "ticket".
     */
    private void updateAccountField(int key, String value) {
        CloudSyncCommonUtil.logDebug("SmartisanAccountManager", "preAccountsUpdate " + AccountProfile.keyName(key));
        Account local = getLocalAccount();
        if (local != null) {
            if (!TextUtils.equals(accountManager.getUserData(local, AccountProfile.keyName(key)), value)) {
                accountManager.setUserData(local, AccountProfile.keyName(key), value);
                dispatchFieldChanged(key, value);
            }
        }
    }

    /**
     * Copies the listener list under its lock and calls the copy, so a listener may add or remove
     * listeners during the callback. Type 0 reports removal, 1 reports addition, and any other
     * type reports nothing.
     */
    synchronized void notifyListeners(Account account, int type) {
        ArrayList<SyncAccountListener> l;
        synchronized (listeners) {
            l = ((ArrayList<SyncAccountListener>) listeners.clone());
        }
        for (SyncAccountListener listener : l) {
            switch (type) {
                case 0:
                    listener.onAccountRemoved(account);
                    break;
                case 1:
                    listener.onAccountAdded(account);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Calls listeners directly, without comparing or writing stored data; unlike notifyListeners,
     * it walks the live list.
     */
    public void dispatchFieldChanged(int key, String value) {
        CloudSyncCommonUtil.logDebug("SmartisanAccountManager", "onAccountsUpdated and brocast " + AccountProfile.keyName(key));
        for (SyncAccountListener listener : listeners) {
            listener.onFieldChanged(key, value);
        }
    }
}
