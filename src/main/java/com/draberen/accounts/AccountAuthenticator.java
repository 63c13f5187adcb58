/*
 * Supplies the system account framework with this app's authenticator. When an account is to be
 * added, addAccount answers with an intent for the app's own new-account screen, which the
 * AccountManager caller is expected to launch. Every other authenticator operation returns null,
 * so confirming credentials, editing properties, fetching tokens or labels, checking features and
 * updating credentials are not handled here.
 */
package com.draberen.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used only to read the package name that addAccount pins its intent to.
     */
    private Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        Intent intent = new Intent("com.draberen.account.action.NEW_ACCOUNT");
        intent.putExtra("smartisan_origin_app_tag", "register_login");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Restricting the intent to this app's own package means the action resolves only to an
        // activity in this app, never to another app declaring the same action.
        intent.setPackage(context.getPackageName());
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account,
                                     Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account,
                               String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }
}
