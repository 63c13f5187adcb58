/*
 * Handles the reply to the account-creation POST sent by PasswordInitFragment.registerAccount. A
 * reply with errno 0 fills the fragment's accountInfo with uid, ticket and password, then moves on
 * to fetchUserAccountInfo. A transport error, or an errno other than 0, is passed to
 * showNetworkErrorMsg.
 */
package com.draberen.accounts;

import java.util.HashMap;

import com.draberen.mover.http.HttpCallback;
import com.draberen.mover.util.CloudSyncCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CreatePasswordCallback implements HttpCallback {
  final PasswordInitFragment fragment;
  /**
   * The password that was sent in the request, kept so it can be stored on success.
   */
  final String password;

  CreatePasswordCallback(PasswordInitFragment passwordinitfragment, String password) {
    super();
    fragment = passwordinitfragment;
    this.password = password;
  }

  @Override
  public void onStart(String s) {
    CloudSyncCommonUtil.logDebug("PasswordInitFragment", "onStart()");
  }

  @Override
  public void onError(int code, String response) {
    CloudSyncCommonUtil.logDebug("PasswordInitFragment", "onError()");
    fragment.showNetworkErrorMsg(code, response, 5, null);
  }

  @Override
  public void onSuccess(String response, HashMap<String, String> headers) throws JSONException {
    JSONObject json = new JSONObject(response);
    int errno = json.getInt("errno");
    // An HTTP success can still carry a service error. Any errno other than 0 is reported with
    // code 200 and the raw body.
    if (errno != 0)
      fragment.showNetworkErrorMsg(200, response, 5, null);
    else {
      JSONObject data = json.getJSONObject("data");
      fragment.accountInfo.setId(data.getJSONObject("user").getString("uid"));
      // A ticket that is JSON null, or absent, is stored as Java null.
      fragment.accountInfo.setTicket(!data.isNull("ticket") ? data.getString("ticket") : null);
      fragment.accountInfo.setPassword(password);
      // Runs only after id, ticket and password are set, so the follow-up request sees the new
      // account.
      fragment.fetchUserAccountInfo(true);
    }
  }

  @Override
  public void onProgress(long l, long l1) {}
}
