package com.amazon.device.ads;

import android.util.Log;

/** Stand-in for the Amazon mobile ads SDK's registration: it only logs the app key. */
public class AdRegistration {

	public static void setAppKey(String appKey) {
		Log.i("AdRegistration", "setAppKey " + appKey);
	}
}
