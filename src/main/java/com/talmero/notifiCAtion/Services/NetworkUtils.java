/*
 * Answers connectivity questions from the ConnectivityManager's active network: whether one is
 * available, whether it is connected, and which of the app's own network codes it matches. Each
 * call reads the current state afresh; nothing is cached.
 */
package com.talmero.notifiCAtion.Services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static final int TYPE_NONE = 0;
	/** The network_type codes that dl_settings stores. */
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo networkInfo = getActiveNetwork(context);
		// A network can be available before it is connected, so isConnected is the stricter test.
		return networkInfo != null && networkInfo.isAvailable();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetwork(context);
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isOnline(Context context) {
		// Gives the same answer as isConnected.
		return isConnected(context);
	}

	/**
	 * 1 for mobile data, 2 for Wi-Fi, 0 without a connected network of either kind.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo networkInfo = getActiveNetwork(context);
		if (networkInfo == null || !networkInfo.isConnected()) {
			return TYPE_NONE;
		}
		switch (networkInfo.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
			return TYPE_MOBILE;
		case ConnectivityManager.TYPE_WIFI:
			return TYPE_WIFI;
		// Any other connected type counts as none.
		default:
			return TYPE_NONE;
		}
	}
}
