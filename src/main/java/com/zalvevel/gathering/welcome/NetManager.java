/*
 * Keeps a context so it can ask ConnectivityManager about the active network.
 */
package com.zalvevel.gathering.welcome;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetManager {

	private Context context;

	private NetManager(Context context) {
		this.context = context;
	}

	public static NetManager newInstance(Context context) {
		return new NetManager(context);
	}

	public boolean isOpenNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so both no network and a
		// network not yet connected give false.
		return info != null && info.isConnected();
	}
}
