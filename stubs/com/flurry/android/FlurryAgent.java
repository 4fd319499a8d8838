package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Flurry analytics, which can't be had here: it only logs the session calls. */
public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "onEndSession");
	}
}
