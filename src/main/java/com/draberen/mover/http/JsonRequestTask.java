package com.draberen.mover.http;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Same as RequestTask but sends a JSONObject body through doJsonRequest and JsonRequestCallback.
 */
final class JsonRequestTask implements Runnable {
	final HttpCallback callback;
	final HashMap headers;
	final JSONObject body;
	final String path, url;

	JsonRequestTask(String url, String path, JSONObject body,
			HttpCallback callback, HashMap hashMap) {
		super();
		this.url = url;
		this.path = path;
		this.body = body;
		this.callback = callback;
		this.headers = hashMap;
	}

	@Override
	public void run() {
		try {
			CommonHttpUtils.doJsonRequest(url, path, body,
					new JsonRequestCallback(this), headers);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}
}
