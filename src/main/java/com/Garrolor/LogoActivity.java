/*
 * Shows a logo screen whose view fades out once, then hands off to SplashActivity. The animation's
 * end callback drives the transition: it drops the view's background drawable and starts the
 * splash screen. It also finishes this activity, so Back does not return to the logo.
 */
package com.Garrolor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class LogoActivity extends Activity {

	private Animation animFade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
		animFade = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		animFade.setAnimationListener(new Animation.AnimationListener() {

			@SuppressWarnings("deprecation")
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.bmm).setBackgroundDrawable(null);
				startSplashActivity();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		findViewById(R.id.bmm).startAnimation(animFade);
	}

	private void startSplashActivity() {
		Intent i = new Intent(this, SplashActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
