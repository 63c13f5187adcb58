/*
 * Callback for AccountProfile field changes, keyed by keyName's field index.
 */
package com.draberen.accounts;

public interface AccountProfileListener {
    void onFieldChanged(int key, String value);
}
