/*
 * Callback with string-carrying start, success and failure stages.
 */
package com.draberen.accounts;

public interface ResultCallback {
    void onSuccess(String data);

    void onStart(String data);

    void onFailure(String data);
}
