package com.zalvevel.gathering;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.server.StandInServer;
import com.zalvevel.gathering.util.HandlerMessageCode;
import com.zalvevel.gathering.util.SHA1;
import com.zalvevel.gathering.util.ShareDataUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the server stand-in once (on the port of Constants.HOST), clears the app's static state between
 * tests, lets the app's HTTP callbacks run, and makes users on the server.
 */
public abstract class AppTestBase {
	protected static StandInServer server;
	private static final AtomicInteger nextMobile = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StandInServer.start(URI.create(Constants.HOST).getPort());
		}
		MainTabActivity.isLogin = false;
		// The app's singletons hold a context; each test has its own.
		forget(ShareDataUtil.class, "shareDataUtil");
		forget(HandlerMessageCode.class, "handlerMessageCode");
	}

	private static void forget(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while, so that requests in flight come back. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A mobile number no test has used yet. */
	protected static String newMobile() {
		return "139" + String.format("%08d", nextMobile.incrementAndGet() % 100000000);
	}

	/** Calls the server directly (not through the app); returns the body, or throws on a non-2xx answer. */
	protected static String call(String method, String path, String token, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.HOST + path).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("X-SIMPLE-TOKEN", token);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		int status = connection.getResponseCode();
		if (status >= 300) {
			throw new AssertionError(method + " " + path + " -> " + status);
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** Registers a user on the server; returns {token, userid}. */
	protected static String[] newUser(String mobile, String password) throws Exception {
		call("GET", "auth/mobile_valid_code/" + mobile + "?codefor=SignUp", null, null);
		JSONObject signup = new JSONObject().put("mobile", mobile)
				.put("mobile_valid_code", server.smsCode(mobile, "SignUp"))
				.put("pwd_hash", new SHA1().getDigestOfString(password.getBytes()));
		call("POST", "auth/signup/", null, signup.toString());
		JSONObject signin = new JSONObject(call("GET", "auth/signin/?mobile=" + mobile + "&pwd="
				+ new SHA1().getDigestOfString(password.getBytes()), null, null));
		return new String[] { signin.getString("token"), signin.getString("userid") };
	}

	/** Registers a user and stores the login the way LoginOrRegisterActivity does; returns {token, userid}. */
	protected static String[] logIn(String mobile, String password) throws Exception {
		String[] user = newUser(mobile, password);
		Context context = RuntimeEnvironment.getApplication();
		ShareDataUtil.newInstance(context).putValue("token", user[0]);
		ShareDataUtil.newInstance(context).putValue("account", mobile);
		ShareDataUtil.newInstance(context).putValue("password", password);
		ShareDataUtil.newInstance(context).putValue("userid", user[1]);
		MainTabActivity.isLogin = true;
		return user;
	}
}
