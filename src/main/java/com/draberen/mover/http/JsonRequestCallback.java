/*
 * Wraps a JsonRequestTask's callback. Start, response and error pass straight through, and
 * progress is ignored. Success first reads errno from the body, and when ErrorMessageResolver
 * calls it an account error, the local account is removed and cancelAll runs on the sync manager
 * under CloudSyncCommonUtil.lock. The caller's onSuccess runs only after that.
 */
package com.draberen.mover.http;

import com.draberen.mover.MoverApplication;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.util.ErrorMessageResolver;

import java.util.HashMap;

import org.json.JSONObject;

class JsonRequestCallback implements HttpCallback {

	final JsonRequestTask task;

	JsonRequestCallback(JsonRequestTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onStart(String url) throws Exception {
		task.callback.onStart(url);
	}

	@Override
	public void onResponse(String response) {
		task.callback.onResponse(response);

	}

	@Override
	public void onError(int responseCode, String response) throws Exception {
		task.callback.onError(responseCode, response);

	}

	@Override
	public void onSuccess(String response, HashMap<String, String> headers) throws Exception {
		// A body that is not JSON or has no errno is skipped here, and onSuccess is still
		// forwarded.
		try {
			
			JSONObject json = new JSONObject(response);
			int errno = json.getInt("errno");
			// Drop the stored account state when the server reports an account error
			if (ErrorMessageResolver.isAccountError(errno)) {
				CloudAvatarUtil.getCloudAccountManager(MoverApplication.getInstance().getBaseContext())
						.removeLocalAccount(null, new Object[0]);
				synchronized (CloudSyncCommonUtil.lock) {
					CloudSyncCommonUtil.getSyncManager().cancelAll();
				}
			}
		} catch (Exception ex) {
		}
		task.callback.onSuccess(response, headers);

	}

	@Override
	public void onProgress(long current, long total) {
	}
}
