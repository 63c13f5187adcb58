/*
 * Sends HTTPS requests to a cloud sync server and reports each outcome through an HttpCallback.
 * Each public entry point builds a header map with the ticket, local version and content type, and
 * addCommonHeaders then adds the shared headers. The request either runs on the calling thread
 * through the synchronized doRequest, or is wrapped in a task and passed to ThreadUtil.execute.
 * Request bodies are gzip-compressed and gzip responses are decoded. A Set-Ticket response header
 * replaces the stored ticket, and account or login errors remove the local account and cancel all
 * sync work under CloudSyncCommonUtil.lock. Every request also replaces the process-wide default
 * TLS socket factory and sets the shared apiVersion field.
 */
package com.draberen.mover.http;

import android.text.TextUtils;

import com.draberen.mover.MoverApplication;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.util.ErrorMessageResolver;
import com.draberen.mover.util.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class CommonHttpUtils {
	
	/**
	 * Public and mutable; each request entry point below writes 2 here before building its
	 * headers.
	 */
	public static int apiVersion = 2; 

	/**
	 * Adds the shared headers to the caller's map, overwriting any entry with the same name, then
	 * drops every header whose value is null or empty. The pruning also reaches entries the caller
	 * set, so a null ticket means no Ticket header is sent at all; that later stops a Set-Ticket
	 * response from updating the stored ticket.
	 */
	private static void addCommonHeaders(String url, HashMap<String, String> headers) {
		headers.put("Accept-Encoding", "gzip");
		headers.put("Accept-Charset", "UTF-8");
		// Announces the compressed body that doJsonRequest and doRequest write through
		// GZIPOutputStream.
		headers.put("Content-Encoding","gzip");
		headers.put("User-Agent",CloudSyncCommonUtil.getUserAgent());
		headers.put("Features", String.valueOf(1));
		headers.put("Device-Id", CloudSyncCommonUtil.getImei());
		headers.put("Protocol-Time",CloudSyncCommonUtil.getAgreeTime());
		headers.put("S-Ver",CloudSyncCommonUtil.getApiVersion(url));
		headers.put("App-Id","3");
		headers.put("Date", CloudSyncCommonUtil.getHttpDate());
		
		// The keys are copied to a list first, because removing from the HashMap while iterating
		// its own key set would throw ConcurrentModificationException.
		ArrayList<String> headerList  = new ArrayList<String>();
		headerList.addAll(headers.keySet());
		for(String key : headerList){
			if(TextUtils.isEmpty(headers.get(key))){
				headers.remove(key);
			}
		}
	}

	/**
	 * Asynchronous POST that returns as soon as the task is handed to ThreadUtil.execute, so its
	 * results arrive only through the callback. Only the first extra locale argument is used, as
	 * Accept-Language; any others are ignored.
	 */
	public static void postJsonWithTicket(String str_url, JSONObject json_param, HttpCallback callback, String ticket,
			String localVersion, String... localeArray) {
		HashMap<String, String> headers;
		apiVersion = 2;

		headers = new HashMap<String, String>();
		headers.put("Ticket", ticket);
		headers.put("Local-Version", localVersion);
		headers.put("Content-type", "application/json");
		if (localeArray.length > 0) {
			headers.put("Accept-Language", localeArray[0]);
		}
		addCommonHeaders(str_url,headers);

		submitJsonRequest("POST", str_url, json_param, callback, headers);
	}

	/**
	 * Sends the same headers as postJsonWithTicket but runs doRequest on the calling thread, so it
	 * blocks until the callback has been invoked.
	 */
	public static void postJson(String str_url, JSONObject params, HttpCallback callback, String ticket,
			String version, String... localeArray) throws Exception {
		HashMap<String, String> headers;
		apiVersion = 2;
		
		headers = new HashMap<String, String>();
		headers.put("Ticket", ticket);
		headers.put("Local-Version", version);
		headers.put("Content-type", "application/json");
		if (localeArray.length > 0) {
			headers.put("Accept-Language", localeArray[0]);
		}
		addCommonHeaders(str_url,headers);
		
		doRequest("POST",str_url,params,callback,headers);
	}
	

	/**
	 * Sends no body. With blocked true the call waits in doRequest; otherwise it queues a JSON
	 * request task and returns at once.
	 */
	public static void get(String str_url, HttpCallback callback, String ticket,
			String version,boolean blocked) throws Exception {
		HashMap<String, String> headers;
		apiVersion = 2;
		
		headers = new HashMap<String, String>();
		headers.put("Ticket", ticket);
		if(!TextUtils.isEmpty(version)){
			headers.put("Local-Version", version);
		}
		headers.put("Content-type", "application/json");
		addCommonHeaders(str_url,headers);
		
		if(blocked){
			doRequest("GET",str_url,null,callback,headers);
		}else{
			submitJsonRequest("GET",str_url,null,callback,headers);
		}
	}

	/**
	 * Always asynchronous and always without a body.
	 */
	public static void delete(String str_url, HttpCallback callback, String ticket,
			String version) {
		HashMap<String, String> headers;
		apiVersion = 2;
		
		headers = new HashMap<String, String>();
		headers.put("Ticket", ticket);
		headers.put("Local-Version", version);
		headers.put("Content-type", "application/json");
		addCommonHeaders(str_url,headers);
		
		submitJsonRequest("DELETE", str_url, null, callback, headers);
	}
	
	/**
	 * Blocking PUT through doRequest; putJsonAsync below builds the same headers but queues the
	 * request instead.
	 */
	public static void putJson(String str_url, JSONObject params, HttpCallback callback, String ticket,
			String version) throws Exception {
		HashMap<String, String> headers;
		apiVersion = 2;
		
		headers = new HashMap<String, String>();
		headers.put("Ticket", ticket);
		if(!TextUtils.isEmpty(version)){
			headers.put("Local-Version", version);
		}
		headers.put("Content-type", "application/json");
		addCommonHeaders(str_url,headers);
		
		doRequest("PUT",str_url,params,callback,headers);
	}
	
	public static void putJsonAsync(String str_url, JSONObject params, HttpCallback callback, String ticket,
			String version){
		HashMap<String, String> headers;
		apiVersion = 2;
		
		headers = new HashMap<String, String>();
		headers.put("Ticket", ticket);
		if(!TextUtils.isEmpty(version)){
			headers.put("Local-Version", version);
		}
		headers.put("Content-type", "application/json");
		addCommonHeaders(str_url,headers);
		
		submitJsonRequest("PUT", str_url, params, callback, headers);
	}
	
	/**
	 * Uploads raw bytes instead of JSON. The content type is image/ followed by the first type
	 * argument, or png when none is given, so passing "jpeg" gives image/jpeg. An empty md5 drops
	 * Content-MD5 during header pruning.
	 */
	public static void uploadImage(String str_url, byte[] data,HttpCallback callback, String ticket,String version,String md5, boolean blocked, String ...type) throws Exception {
		HashMap<String, String> headers;
		apiVersion = 2;
		
		headers = new HashMap<String, String>();
		headers.put("Ticket", ticket);
		if(!TextUtils.isEmpty(version)){
			headers.put("Local-Version", version);
		}
		headers.put("Content-type","image/"+ (type.length == 0 ? "png" : type[0]));
		headers.put("Content-MD5", md5);
		addCommonHeaders(str_url,headers);
		
		if(blocked){
			doRequest("PUT", str_url, data, callback, headers);
		}else{
			submitRequest("PUT", str_url, data, callback, headers);
		}
	}
	
	/**
	 * Takes params as Object so that a byte array can be queued as well as a JSON object.
	 */
	private static void submitRequest(String method, String str_url, Object params,HttpCallback callback,HashMap<String, String> headers){
		ThreadUtil.execute(new RequestTask(method, str_url, params, callback, headers));
	}
	
	// 异步请求
	private static void submitJsonRequest(String method, String str_url,
			JSONObject params, HttpCallback callback,HashMap<String, String> headers) {
		ThreadUtil.execute(new JsonRequestTask(method, str_url, params, callback, headers));
	}

	/**
	 * Runs one request on the calling thread in a fixed order: onStart, connection setup, headers,
	 * connect, body write, status read, then the success or error handling. Every failure,
	 * including those it raises itself, ends in one of the catch blocks as a single onFailure
	 * call, so callers that pass a callback always hear exactly one outcome.
	 */
	protected static void doJsonRequest(String method, String str_url, JSONObject params,HttpCallback callback,HashMap<String, String> headers) throws Exception{
		HttpsURLConnection connection = null;
		int resp_code = -1;
		String json_result = null;

		GZIPOutputStream out = null;
		try {
			if (callback != null) {
				callback.onStart(str_url);
			}
			// A process-wide system property. Setting it to false stops HttpURLConnection from
			// reusing persistent connections, so each request opens its own.
			System.setProperty("http.keepAlive", "false");
			URL url = new URL(str_url);
			// Runs before openConnection, because a new HttpsURLConnection takes the default
			// socket factory at the moment it is created.
			installDefaultSslFactory();
			connection = (HttpsURLConnection)url.openConnection();
			connection.setHostnameVerifier(new CertHostnameVerifier());
			// With redirects off, a 3xx status is not followed and falls through to the error
			// branch below.
			connection.setInstanceFollowRedirects(false);

			// Output is enabled for every POST, even without a body, and for any method that has
			// params.
			if (method.equals("POST") || params != null) {
				connection.setDoOutput(true);
			}
			if (!method.equals("HEAD")) {
				connection.setDoInput(true);
			}
			connection.setRequestMethod(method);
			
			Iterator<String> headerIter = headers.keySet().iterator();
			while(headerIter.hasNext()){
				String key = headerIter.next();
				connection.setRequestProperty(key, headers.get(key));
			}
			
			// Connect timeout is 15 seconds and read timeout 60 seconds.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			
			CloudSyncCommonUtil.logDebug("CommonHttpUtils", "before connect : " + method + "---url:" + str_url + "----params:" + params);
			Iterator<String> iterator = connection.getRequestProperties()
					.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// the ticket is a credential and stays out of the log
				CloudSyncCommonUtil.logDebug("CommonHttpUtils", key + ":" + ("Ticket".equalsIgnoreCase(key) ? "***" : connection.getRequestProperty(key)));
			}

			connection.connect();

			// An empty JSON object (no keys) sends no body at all, even though output was enabled
			// above.
			if (params != null && params.length() > 0) {
				out = new GZIPOutputStream(connection.getOutputStream());
				byte[] tmpbuf = new byte[1024];
				ByteArrayInputStream in = new ByteArrayInputStream(params
						.toString().getBytes("UTF-8"));
				while (true) {
					int count = in.read(tmpbuf, 0, tmpbuf.length);
					if (count == -1) {
						break;
					}
					out.write(tmpbuf, 0, count);
				}
				in.close();
				out.close();
			}

			// Both branches of the catch below rethrow. The outer catch then reports resp_code:
			// 401001 after the account has been removed, or -1 for any other I/O failure.
			try {
				resp_code = connection.getResponseCode();
			} catch (IOException ioe) {
				// a missing authentication challenge is treated as an expired login
				if (ioe.getMessage().contains("No authentication challenges found")) {
					CloudAvatarUtil.getCloudAccountManager(MoverApplication.getInstance()).removeLocalAccount(null, new Object[0]);
					synchronized (CloudSyncCommonUtil.lock) {
						CloudSyncCommonUtil.getSyncManager().cancelAll();
						resp_code = 401001;
					}
				} else {
					resp_code = -1;
				}
				throw new Exception("No authentication challenges found");
			}
			int i=0; 
			String headerValue = null;
			// Response headers are logged by index until getHeaderField returns null, with the
			// Set-Ticket value masked.
			while ((headerValue=connection.getHeaderField(i)) != null) {  
				String headerName = connection.getHeaderFieldKey(i);
				CloudSyncCommonUtil.logDebug("CommonHttpUtils", headerName + " = " + ("Set-Ticket".equalsIgnoreCase(headerName) ? "***" : headerValue));
				 i++;  
			} 

			// Integer division means any status from 200 to 299 counts as success.
			if (resp_code / 100 == 2) {
				// response ok
				HashMap<String, String> response_headers = new HashMap<String, String>();
				int cnt = 0;
				while (true) {
					// The map goes from field name to value. Index 0 can be the status line with a
					// null name, which HashMap keeps under the null key. A repeated name keeps its
					// last value.
					String fieldValue = connection.getHeaderField(cnt);
					if (fieldValue == null) {
						break;
					}
					String fieldName = connection.getHeaderFieldKey(cnt);
					response_headers.put(fieldName, fieldValue);
					cnt++;
				}

				// For HEAD no body is read, so onSuccess receives a null result.
				if (!method.equals("HEAD")){
					InputStream instream = null;
					if ("gzip".equals(connection.getContentEncoding())) {
						instream = new GZIPInputStream(connection.getInputStream());
					} else {
						instream = connection.getInputStream();
					}
					json_result = readString(instream, "UTF-8");
				}
				// Only the part before the first semicolon is stored, so "abc;Path=/" becomes
				// "abc". The ticket is updated only when this request itself carried a Ticket
				// header.
				String set_ticket = response_headers.get("Set-Ticket");
				if (!TextUtils.isEmpty(set_ticket)){
					if(headers.get("Ticket")!=null){
						CloudAvatarUtil.getCloudAccountManager(MoverApplication.getInstance().getBaseContext()).updateTicket(set_ticket.split(";")[0]);
					}
				}
				// The success log below runs only after onSuccess has returned.
				if (callback != null) {
					callback.onSuccess(json_result, response_headers);
				}
				CloudSyncCommonUtil.logDebug("CommonHttpUtils", method + ": result:" + json_result + "---url:" + str_url
								+ " ---responseCode=" + resp_code);
			} else {
				// error
				if (!method.equals("HEAD")){
					if ("gzip".equals(connection.getContentEncoding())) {
						json_result = readString(new GZIPInputStream(connection.getErrorStream()), "UTF-8");
					}
					else {
						json_result = readString(connection.getErrorStream(), "UTF-8");
					}
				}
				// The error body must be JSON; a non-JSON body makes this constructor throw, and
				// onFailure then receives the HTTP status. An account or login-expired code sets
				// 401001, and handleClearedData throws. Any other 4xx status does the same. The
				// rest throw with the HTTP status kept, so a 500 with a non-account code reports
				// onFailure(500, body).
				JSONObject errorjson = new JSONObject(json_result);
				if(!errorjson.isNull("code")){
					if(ErrorMessageResolver.isAccountError(errorjson.getInt("code")) || ErrorMessageResolver.isLoginExpired(errorjson.getInt("code"))){
						CloudSyncCommonUtil.logDebug("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
						resp_code = 401001;
						handleClearedData();
					}else{
						if(resp_code / 100 == 4){
							resp_code = 401001;
							handleClearedData();
						}
						throw new Exception();
					}
				}else{
					if(resp_code / 100 == 4){
						resp_code = 401001;
						handleClearedData();
					}
					throw new Exception();
				}
			}
		} catch (SSLHandshakeException e) {
			e.printStackTrace();
			CloudSyncCommonUtil.logDebug("CommonHttpUtils", e.getMessage());
			if(e.getMessage()!=null){
				if(e.getMessage().contains("ExtCertPathValidatorException")){
					if (callback != null) {
						callback.onFailure(9001, json_result);
					}
				}else{
					if (callback != null) {
						callback.onFailure(9002, json_result);
					}
				}
			}else{
				if (callback != null) {
					callback.onFailure(9002, json_result);
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			CloudSyncCommonUtil.logDebug("CommonHttpUtils", e.getMessage());
			if (callback != null) {
				callback.onFailure(resp_code, json_result);
			}
		} finally {
			// Closes the gzip stream again in case the body write failed partway; closing one that
			// is already closed does nothing.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				try {
					connection.disconnect();
					// After disconnecting, the calling thread sleeps one second and then requests
					// garbage collection, so each request here takes at least a second longer than
					// the network exchange.
					Thread.sleep(1000);
					System.gc();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Works like doJsonRequest but accepts either a JSONObject or a byte array as the body and
	 * reports upload progress. It is static synchronized, so only one doRequest runs at a time
	 * across all threads. It writes a body whenever params is non-null, even an empty JSON object,
	 * and it skips the sleep and garbage collection in its finally block.
	 */
	protected static synchronized void doRequest(String method, String str_url, Object params,HttpCallback callback,HashMap<String, String> headers) throws Exception{
		HttpsURLConnection connection = null;
		int resp_code = -1;
		String json_result = null;

		GZIPOutputStream out = null;
		try {			
			if (callback != null) {
				callback.onStart(str_url);
			}
			System.setProperty("http.keepAlive", "false");
			URL url = new URL(str_url);
			installDefaultSslFactory();
			connection = (HttpsURLConnection)url.openConnection();
			connection.setHostnameVerifier(new CertHostnameVerifier());
			connection.setInstanceFollowRedirects(false);

			if (method.equals("POST") || params != null) {
				connection.setDoOutput(true);
			}
			if (!method.equals("HEAD")) {
				connection.setDoInput(true);
			}
			connection.setRequestMethod(method);
			
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			
			Iterator<String> headerIter = headers.keySet().iterator();
			while(headerIter.hasNext()){
				String key = headerIter.next();
				connection.setRequestProperty(key, headers.get(key));
			}
			
			CloudSyncCommonUtil.logDebug("CommonHttpUtils", "before connect : " + method + "---url:" + str_url + "----params:" + params);
			Iterator<String> iterator = connection.getRequestProperties()
					.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// the ticket is a credential and stays out of the log
				CloudSyncCommonUtil.logDebug("CommonHttpUtils", key + ":" + ("Ticket".equalsIgnoreCase(key) ? "***" : connection.getRequestProperty(key)));
			}

			connection.connect();

			if (params != null) {
				out = new GZIPOutputStream(connection.getOutputStream());
				// Uses a 1 MiB buffer, so a 2,500,000-byte image reports onProgress three times,
				// with 1048576, 2097152 and 2500000 sent of 2500000.
				byte[] tmpbuf = new byte[1024*1024];
				long tmpcount = 0;
				if(params instanceof JSONObject){
					ByteArrayInputStream in = new ByteArrayInputStream(params.toString().getBytes("UTF-8"));
					while (true) {
						int count = in.read(tmpbuf, 0, tmpbuf.length);
						if (count == -1) {
							break;
						}
						out.write(tmpbuf, 0, count);
						tmpcount += count;
						if(callback != null){
							// The total is the length of the JSON text's bytes, recomputed from
							// params.toString() on every chunk.
							callback.onProgress(tmpcount,params.toString().getBytes().length);
						}
					}
					in.close();
				}else if(params instanceof byte[]){
					ByteArrayInputStream in = new ByteArrayInputStream((byte[])params);
					while (true) {
						int count = in.read(tmpbuf, 0, tmpbuf.length);
						if (count == -1) {
							break;
						}
						out.write(tmpbuf, 0, count);
						tmpcount += count;
						if(callback != null){
							callback.onProgress(tmpcount,((byte[]) params).length);
						}
					}
					in.close();
				}
				// Closing here finishes the gzip trailer before the response is read, so the
				// server receives a complete compressed stream.
				out.close();
			}

			try {
				resp_code = connection.getResponseCode();
			} catch (IOException ioe) {
				// a missing authentication challenge is treated as an expired login
				if (ioe.getMessage().contains("No authentication challenges found")) {
					CloudAvatarUtil.getCloudAccountManager(MoverApplication.getInstance()).removeLocalAccount(null, new Object[0]);
					synchronized (CloudSyncCommonUtil.lock) {
						CloudSyncCommonUtil.getSyncManager().cancelAll();
						resp_code = 401001;
					}
				} else {
					resp_code = -1;
				}
				throw new Exception("No authentication challenges found");
			}
			// Unlike doJsonRequest, this method logs the status code before it logs the headers.
			CloudSyncCommonUtil.logDebug("CommonHttpUtils", method + ": code:" + resp_code);
			int i=0; 
			String headerValue = null;
			while ((headerValue=connection.getHeaderField(i)) != null) {  
				String headerName = connection.getHeaderFieldKey(i);
				CloudSyncCommonUtil.logDebug("CommonHttpUtils",headerName + " = " + ("Set-Ticket".equalsIgnoreCase(headerName) ? "***" : headerValue));
				 i++;  
			} 

			if (resp_code / 100 == 2) {
				// response ok
				HashMap<String, String> response_headers = new HashMap<String, String>();
				int cnt = 0;
				while (true) {
					String fieldValue = connection.getHeaderField(cnt);
					if (fieldValue == null) {
						break;
					}
					String fieldName = connection.getHeaderFieldKey(cnt);
					response_headers.put(fieldName, fieldValue);
					cnt++;
				}

				if (!method.equals("HEAD")){
					InputStream instream = null;
					if ("gzip".equals(connection.getContentEncoding())) {
						instream = new GZIPInputStream(connection.getInputStream());
					} else {
						instream = connection.getInputStream();
					}
					json_result = readString(instream, "UTF-8");
				}
				String set_ticket = response_headers.get("Set-Ticket");
				if (!TextUtils.isEmpty(set_ticket)){
					if(headers.get("Ticket")!=null){
						CloudAvatarUtil.getCloudAccountManager(MoverApplication.getInstance().getBaseContext()).updateTicket(set_ticket.split(";")[0]);
					}
				}
				if (callback != null) {
					// The body is logged only when present; the callback is still called when the
					// body is null.
					if(json_result!=null){
						CloudSyncCommonUtil.logDebug("CommonHttpUtils", json_result);
					}
					callback.onSuccess(json_result, response_headers);
				}
			} else {
				// error
				if (!method.equals("HEAD")){
					if ("gzip".equals(connection.getContentEncoding())) {
						json_result = readString(new GZIPInputStream(connection.getErrorStream()), "UTF-8");
					}
					else {
						json_result = readString(connection.getErrorStream(), "UTF-8");
					}
				}
				JSONObject errorjson = new JSONObject(json_result);
				if(!errorjson.isNull("code")){
					if(ErrorMessageResolver.isAccountError(errorjson.getInt("code")) || ErrorMessageResolver.isLoginExpired(errorjson.getInt("code"))){
						CloudSyncCommonUtil.logDebug("CommonHttpUtils", "Force to log out for cleared cloud data!!!");
						resp_code = 401001;
						handleClearedData();
					}else{
						if(resp_code / 100 == 4){
							resp_code = 401001;
							handleClearedData();
						}
						throw new Exception();
					}
				}else{
					if(resp_code / 100 == 4){
						resp_code = 401001;
						handleClearedData();
					}
					throw new Exception();
				}
			}
		} catch (SSLHandshakeException e) {
			e.printStackTrace();
			CloudSyncCommonUtil.logDebug("CommonHttpUtils", e.getMessage());
			if(e.getMessage()!=null){
				if(e.getMessage().contains("ExtCertPathValidatorException")){
					if (callback != null) {
						callback.onFailure(9001, json_result);
					}
				}else{
					if (callback != null) {
						callback.onFailure(9002, json_result);
					}
				}
			}else{
				if (callback != null) {
					callback.onFailure(9002, json_result);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			CloudSyncCommonUtil.logDebug("CommonHttpUtils", e.getMessage());
			if (callback != null) {
				callback.onFailure(resp_code, json_result);
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Removes the local account, cancels all sync work while holding the shared lock, and then
	 * always throws. Its callers have already set resp_code to 401001, so their general catch
	 * block reports that code through onFailure.
	 */
	private static void handleClearedData() throws Exception {
		CloudAvatarUtil.getCloudAccountManager(MoverApplication.getInstance()).removeLocalAccount(null, new Object[0]);

		synchronized (CloudSyncCommonUtil.lock) {
			CloudSyncCommonUtil.getSyncManager().cancelAll();
		}
		throw new Exception("other client clear server data");
	}
	
	/**
	 * Decodes the whole stream, turns carriage returns and line feeds into spaces, and keeps only
	 * the text from the first '{' to the last '}'. For example "\r\n{\"a\":1}\n" becomes
	 * "{\"a\":1}". An empty body returns null.
	 */
	public static String readString(InputStream is, String encoding)
			throws IOException {
		byte[] bytes = readBytes(is);
		String str = new String(bytes, encoding);
        if(!TextUtils.isEmpty(str)){
            str=str.replaceAll("\\r" , " ");
            str=str.replaceAll("\\n" , " ");
            return str.substring(str.indexOf("{"),str.lastIndexOf("}")+1);
        }else{
            return null;
        }
	}

	/**
	 * Reads to the end in 1 KiB chunks and closes the given stream itself, so callers must not
	 * read from it afterward.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		byte[] data = baos.toByteArray();
		baos.close();
		is.close();
		return data;
	}

	/**
	 * Passing null key managers and null trust managers makes the TLS context use the platform
	 * defaults. Because it is public and sets the default factory, it affects every
	 * HttpsURLConnection the process creates afterward.
	 */
	public static void installDefaultSslFactory() throws KeyManagementException, NoSuchAlgorithmException{
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}
	
}
