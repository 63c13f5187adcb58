package com.draberen.accounts;

/**
 * Three result hooks, each receiving a string payload.
 */
public interface ResultCallback {
    void onFirstResult(String data);

    void onSecondResult(String data);

    void onThirdResult(String data);
}
