package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the afinal library's FinalHttp (net.tsz.afinal), which no package registry serves:
 * a small HTTP client with the members this app uses. Headers added to an instance go with every
 * later request of that instance. Requests run on a shared background pool; onStart() runs on the
 * calling thread before, onSuccess/onFailure on the main looper. A status >= 300 is a failure with
 * errorNo = the status; a request that fails outright gives errorNo 0.
 */
public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 30 * 1000;
	private String charset = "utf-8";

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configCharset(String charset) {
		this.charset = charset;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void get(String url, AjaxCallBack<? super String> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? super String> callBack) {
		send("GET", params == null ? url : url + "?" + params, callBack);
	}

	public void delete(String url, AjaxCallBack<? super String> callBack) {
		send("DELETE", url, callBack);
	}

	private void send(final String method, final String url, final AjaxCallBack<? super String> callBack) {
		final Map<String, String> requestHeaders = new LinkedHashMap<String, String>(headers);
		final int requestTimeout = timeout;
		final String requestCharset = charset;
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		// Each request is tried once and reports no loading progress, unlike afinal's FinalHttp,
		// which retries failed requests up to a set count and reports loading progress through its
		// callback.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				Throwable error = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(requestTimeout);
					connection.setReadTimeout(requestTimeout);
					for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
						connection.setRequestProperty(header.getKey(),
								header.getValue() == null ? "" : header.getValue());
					}
					status = connection.getResponseCode();
					if (status >= 300) {
						error = new IOException("response status error code:" + status);
					} else if (status != HttpURLConnection.HTTP_NO_CONTENT) {
						body = read(connection.getInputStream(), requestCharset);
					}
					connection.disconnect();
				} catch (IOException e) {
					error = e;
				}
				final int code = status;
				final String text = body;
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(text);
						} else if (code >= 300) {
							callBack.onFailure(failure, code, failure.getMessage());
						} else {
							callBack.onFailure(failure, 0, failure.toString());
						}
					}
				});
			}
		});
	}

	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString(charset);
	}
}
