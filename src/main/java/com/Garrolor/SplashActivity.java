/*
 * Advances the progress bar through a Handler loop on the UI thread and launches the main screen
 * once the bar reaches its maximum.
 */
package com.Garrolor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Splash screen: it fills the progress bar in fixed steps, then opens GarrolorActivity.
 */
public class SplashActivity extends Activity {

	private ProgressBar progressBar;
	private Handler splashHandler;
	private static final int DELAY = 50;
	private long splashDuration;
	private int maxProgressValue;
	private int progressIncrement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		splashDuration = Long.valueOf(this.getString(R.string.splash_duration));
		maxProgressValue = progressBar.getMax();
		// Sets the step size so that about splash_duration ms pass before the bar is full. For
		// example, with a max of 100 and a duration of 2000: 2000/50 = 40 ticks, and 100/40 = 2 by
		// integer division, so the bar fills from zero after 50 runs, about 2450 ms. The duration
		// must be at least DELAY, or the divisor is zero and this throws ArithmeticException. The
		// step must also come out above zero for the loop to end.
		progressIncrement = (int) (maxProgressValue / (splashDuration / DELAY));
		splashHandler = new Handler();
		splashHandler.post(launcherRunnable);
	}

	private Runnable launcherRunnable = new Runnable() {
		public void run() {
			int newValue = progressBar.getProgress() + progressIncrement;
			progressBar.setProgress(newValue);
			if (newValue < maxProgressValue) {
				// Removing before posting keeps at most one pending copy of the runnable in the
				// queue.
				splashHandler.removeCallbacks(launcherRunnable);
				splashHandler.postDelayed(launcherRunnable, DELAY);
			} else {
				startMainActivity();
			}
		}
	};

	private void startMainActivity() {
		Intent i = new Intent(this, GarrolorActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending step so that a destroyed splash can't launch the main screen later.
		splashHandler.removeCallbacks(launcherRunnable);
	}
}
