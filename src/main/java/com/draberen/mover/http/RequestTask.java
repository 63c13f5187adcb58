package com.draberen.mover.http;

import java.util.HashMap;

/**
 * Runnable around one doRequest call. Results reach callback through RequestCallback.
 */
final class RequestTask implements Runnable {
    final HttpCallback callback;
    final String path;
    final HashMap headers;
    final Object body;
    final String url;
    
    RequestTask(String url, String path, Object body, HttpCallback callback, HashMap headers)
    {
        super();
        this.url = url;
        this.path = path;
        this.body = body;
        this.callback = callback;
        this.headers = headers;
    }

    @Override
	public void run() {
        try {
            CommonHttpUtils.doRequest(url, path, body, new RequestCallback(this), headers);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
	}
}
