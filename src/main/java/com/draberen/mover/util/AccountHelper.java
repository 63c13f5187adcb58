/*
 * Turns Android accounts into display accounts using a type table loaded once from the
 * account_type_names string array. getInstance keeps one shared instance, and later calls only
 * swap in the given Context. getDisplayAccount uses that Context for its labels, while the table
 * keeps what the first Context loaded.
 */
package com.draberen.mover.util;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.draberen.mover.R;

import java.util.HashMap;

public class AccountHelper {
    private static AccountHelper instance;
    private Context context;
    /**
     * Maps an account type to a category value; both lookups lowercase the type first, so keys in
     * the resource must be lowercase to match.
     */
    private HashMap<String, String> accountTypes;

    public static AccountHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountHelper.class) {
                if (instance == null) {
                    instance = new AccountHelper(context);
                }
            }
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    private AccountHelper(Context context) {
        this.context = context;
        accountTypes = new HashMap<String, String>();
        loadAccountTypes();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void loadAccountTypes() {
        Resources res = context.getResources();
        String[] typesArray = res.getStringArray(R.array.account_type_names);
        for (String t : typesArray) {
            // Each entry must hold key and value separated by a comma; anything after a second
            // comma is dropped.
            String key = t.split(",")[0];
            String value = t.split(",")[1];
            accountTypes.put(key, value);
        }
    }

    public boolean isLocalAccount(Account act) {
        String type = accountTypes.get(act.type.toLowerCase());
        // Any category with the prefix local counts; an unmapped type gives null and so false.
        return type != null && type.startsWith("local");
    }

    public Account getDisplayAccount(Account act, int kind) {
        String accountKind = "";
        // Kind 1 adds the contacts label, kind 2 the calendar label, and any other kind adds no
        // label.
        switch (kind) {
            case 1:
                accountKind = context.getString(R.string.contacts);
                break;
            case 2:
                accountKind = context.getString(R.string.calender);
                break;
        }
        boolean isZh = CloudSyncCommonUtil.getLocale().startsWith("zh");
        // Outside zh locales a space goes before the label so it doesn't run into the preceding
        // word; Chinese text is joined without one.
        if (!isZh) {
            accountKind = " " + accountKind;
        }
        String accountName = act.name.toLowerCase();
        String accountType = act.type.toLowerCase();
        String accountEx = accountTypes.get(accountType);
        // An unmapped type becomes type "other" with the other label plus the kind label as name;
        // for a mapped cloud vendor only the type is swapped for its display string, and the
        // lowercased account name is kept.
        if (TextUtils.isEmpty(accountEx)) {
            accountEx = "other";
            accountName = context.getString(R.string.type_other) + accountKind;
        } else if (accountEx.startsWith("local")) {
            accountName = context.getString(R.string.type_local) + accountKind;
            // Local and SIM accounts get the literal string "null" as type, not a null reference.
            accountEx = "null";
        } else if (accountEx.equals("simlocalcontacts")) {
            accountName = context.getString(R.string.type_sim) + accountKind;
            accountEx = "null";
        } else if (accountEx.equals("cloud-htc")) {
            accountEx = context.getString(R.string.type_htc);
        } else if (accountEx.equals("cloud-samsung")) {
            accountEx = context.getString(R.string.type_samsung);
        } else if (accountEx.equals("cloud-smartisan")) {
            accountEx = context.getString(R.string.type_smartisan);
        } else if (accountEx.equals("cloud-xiaomi")) {
            accountEx = context.getString(R.string.type_xiaomi);
        } else if (accountEx.equals("cloud-meizu")) {
            accountEx = context.getString(R.string.type_meizu);
        }
        return new Account(accountName, accountEx);
    }
}
