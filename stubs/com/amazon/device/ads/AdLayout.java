package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Amazon mobile ads SDK's ad view, which can't be had here: it shows no ad and
 * only logs the calls the app makes.
 */
public class AdLayout extends FrameLayout {

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdTargetingOptions options) {
		Log.i("AdLayout", "loadAd");
	}

	public void destroy() {
		Log.i("AdLayout", "destroy");
	}
}
