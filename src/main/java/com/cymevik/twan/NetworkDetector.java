/*
 * Reports whether a usable network exists: false without a ConnectivityManager or an active
 * network, otherwise the active network's isAvailable().
 */
package com.cymevik.twan;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {

	public static boolean detect(Activity act) {

		boolean netStatus = true;
		// The activity is used only to reach its application context.
		ConnectivityManager connectivityManager = (ConnectivityManager) act.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			netStatus = false;
		} else {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			netStatus = netInfo != null && netInfo.isAvailable();
		}

		return netStatus;
	}

}
