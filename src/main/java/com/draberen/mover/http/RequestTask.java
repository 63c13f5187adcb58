/*
 * Runnable for one request whose body may be any object; run passes it with the method, url and
 * headers to CommonHttpUtils.doRequest, wrapped in a RequestCallback, and prints any exception
 * instead of rethrowing it.
 */
package com.draberen.mover.http;

import java.util.HashMap;

final class RequestTask implements Runnable {
    final HttpCallback callback;
    final String url;
    final HashMap headers;
    final Object body;
    final String method;
    
    RequestTask(String method, String url, Object body, HttpCallback callback, HashMap headers)
    {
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
            CommonHttpUtils.doRequest(method, url, body, new RequestCallback(this), headers);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
	}
}
