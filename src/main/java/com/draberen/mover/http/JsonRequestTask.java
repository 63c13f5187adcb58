/*
 * Runnable carrying one JSON request; run sends the method, url, body and headers through
 * CommonHttpUtils.doJsonRequest, with a JsonRequestCallback around the caller's callback, and
 * prints any exception thrown there.
 */
package com.draberen.mover.http;

import java.util.HashMap;

import org.json.JSONObject;

final class JsonRequestTask implements Runnable {
	final HttpCallback callback;
	final HashMap headers;
	final JSONObject body;
	final String url, method;

	JsonRequestTask(String method, String url, JSONObject body,
			HttpCallback callback, HashMap headers) {
		super();
		this.method = method;
		this.url = url;
		this.body = body;
		this.callback = callback;
		this.headers = headers;
	}

	@Override
	public void run() {
		try {
			CommonHttpUtils.doJsonRequest(method, url, body,
					new JsonRequestCallback(this), headers);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}
}
