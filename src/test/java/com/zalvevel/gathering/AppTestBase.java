package com.zalvevel.gathering;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.server.StandInServer;

import org.junit.Before;

import java.net.URI;
import java.util.concurrent.Callable;

/** Starts the server stand-in once (on the port of Constants.HOST) and lets the app's HTTP callbacks run. */
public abstract class AppTestBase {
	protected static StandInServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = StandInServer.start(URI.create(Constants.HOST).getPort());
		}
		MainTabActivity.isLogin = false;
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
}
