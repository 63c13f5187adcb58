/*
 * Bound service that answers every bind with the binder of a new AccountAuthenticator built on
 * this service.
 */
package com.draberen.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SmartisanAccountService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
