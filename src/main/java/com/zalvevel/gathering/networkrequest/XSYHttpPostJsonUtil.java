/*
 * Every public method ends in send, which builds one request with the given method and JSON body,
 * runs it on the static client, and ends in exactly one callback call. The asynchronous variants
 * run that same send on a new thread and relay its result through a main-looper Handler. Instances
 * hold no fields of their own, so any instance behaves the same.
 */
package com.zalvevel.gathering.networkrequest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Sends a JSON body (POST, PUT or PATCH) with the user's token in X-SIMPLE-TOKEN.
 * post/put/patch block and call back on the calling thread; the *TypeAsynchronous ones run in the
 * background and call back on the main looper. A 2xx status gives onSuccess(body), any other
 * onFail(status), a request that fails outright onFail(0).
 */
public class XSYHttpPostJsonUtil {

	/**
	 * Built once for the class and fixed to HTTP/1.1; the requests of every instance go through
	 * this one client.
	 */
	private static final HttpClient client = HttpClient.newBuilder()
			.version(HttpClient.Version.HTTP_1_1).build();

	public interface PostCallBack {
		void onSuccess(String json);

		void onFail(int code);
	}

	public static XSYHttpPostJsonUtil newInstance(Context context) {
		return new XSYHttpPostJsonUtil();
	}

	public void post(String url, String json, String token, PostCallBack callBack) {
		send("POST", url, json, token, callBack);
	}

	public void put(String url, String json, String token, PostCallBack callBack) {
		send("PUT", url, json, token, callBack);
	}

	public void patch(String url, String json, String token, PostCallBack callBack) {
		send("PATCH", url, json, token, callBack);
	}

	public void postTypeAsynchronous(String url, String json, String token, PostCallBack callBack) {
		sendInBackground("POST", url, json, token, callBack);
	}

	public void patchTypeAsynchronous(String url, String json, String token, PostCallBack callBack) {
		sendInBackground("PATCH", url, json, token, callBack);
	}

	private void send(String method, String url, String json, String token, PostCallBack callBack) {
		// status stays 0 if client.send throws one of the two caught exceptions, which is what
		// turns an I/O error or an interruption into onFail(0).
		int status = 0;
		String body = null;
		try {
			HttpResponse<String> response = client.send(request(method, url, json, token),
					HttpResponse.BodyHandlers.ofString());
			status = response.statusCode();
			body = response.body();
		} catch (IOException e) {
			Log.i("XU", method + " " + url + " failed: " + e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the interrupted wait cleared, so code further up
			// this thread can still see it.
			Thread.currentThread().interrupt();
		}
		// Any 2xx, for example 201 or 204, counts as success; any other code, for example 401 or
		// 500, goes to onFail with that number and the body is dropped.
		if (status >= 200 && status < 300) {
			callBack.onSuccess(body);
		} else {
			callBack.onFail(status);
		}
	}

	private void sendInBackground(final String method, final String url, final String json,
			final String token, final PostCallBack callBack) {
		// Created on the calling thread but bound to the main looper, so the relayed callbacks run
		// on the UI thread whichever thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This inner callback runs on the worker thread and only re-posts the result, so
				// the caller's callback later runs once, on the main thread.
				send(method, url, json, token, new PostCallBack() {
					@Override
					public void onSuccess(final String result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(result);
							}
						});
					}

					@Override
					public void onFail(final int code) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFail(code);
							}
						});
					}
				});
			}
		}).start();
	}

	private static HttpRequest request(String method, String url, String json, String token) {
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
				.method(method, HttpRequest.BodyPublishers.ofString(json))
				.header("Content-Type", "application/json; charset=utf-8");
		// With a null token the header is left out instead of being sent empty.
		if (token != null) {
			builder.header("X-SIMPLE-TOKEN", token);
		}
		return builder.build();
	}
}
