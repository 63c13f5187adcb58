package com.draberen.accounts;

import java.util.HashMap;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the account-creation response. It keeps the password that was sent so it is stored only
 * after the server accepts it.
 */
class CreatePasswordCallback implements HttpCallback {
  final PasswordInitFragment fragment;
  final String password;

  CreatePasswordCallback(PasswordInitFragment passwordinitfragment, String s) {
    super();
    fragment = passwordinitfragment;
    password = s;
  }

  @Override
  public void onStart(String s) {
    CloudSyncCommonUtil.logDebug("PasswordInitFragment", "onStart()");
  }

  @Override
  public void onError(int i, String s) {
    CloudSyncCommonUtil.logDebug("PasswordInitFragment", "onError()");
    // Transport errors are passed on with their status and body.
    fragment.showNetworkErrorMsg(i, s, 5, null);
  }

  @Override
  public void onSuccess(String s, HashMap<String, String> hashmap) throws JSONException {
    JSONObject jsonobject = new JSONObject(s);
    // getInt throws JSONException if errno is missing or not numeric, and that propagates out of
    // onSuccess.
    int i = jsonobject.getInt("errno");
    // A nonzero errno in an HTTP success is reported as an error with status 200 and the raw body.
    if (i != 0)
      fragment.showNetworkErrorMsg(200, s, 5, null);
    else {
      JSONObject jsonobject1 = jsonobject.getJSONObject("data");
      fragment.accountInfo.setId(jsonobject1.getJSONObject("user").getString("uid"));
      // A missing or JSON-null ticket both store null.
      fragment.accountInfo.setTicket(!jsonobject1.isNull("ticket") ? jsonobject1.getString("ticket") : null);
      fragment.accountInfo.setPassword(password);
      fragment.fetchUserAccountInfo(true);
    }
  }

  @Override
  public void onProgress(long l, long l1) {}
}
