/*
 * Plays a looping horn sound while a large image button is held, and swaps the button's image
 * between its on and off states. It also offers buttons to share a text message, open an upgrade
 * link and open a more-apps link. A banner ad is reloaded on a timer, and an analytics session
 * runs from onStart to onStop. The click handlers, onPause and onStop all stop the sound through
 * cleanMediaPlayer, the only place where the shared MediaPlayer field is released.
 */
package com.Garrolor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public class GarrolorActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

	private ImageButton hornButton, upgradeBtn;
	private Button moreAppsBtn, shareBtn;
	/**
	 * Holds at most one player at a time, and is null again after cleanMediaPlayer stops and
	 * releases it.
	 */
	private MediaPlayer mp;
	private AdLayout adView;
	private AdTargetingOptions adOptions;
	private Timer adTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		hornButton = (ImageButton) findViewById(R.id.imagebutton);
		shareBtn = (Button)findViewById(R.id.share);
		moreAppsBtn = (Button)findViewById(R.id.more_apps);
		upgradeBtn = (ImageButton)findViewById(R.id.upgrade);
		
		upgradeBtn.setOnClickListener(this);
		hornButton.setOnTouchListener(this);
		shareBtn.setOnClickListener(this);
		moreAppsBtn.setOnClickListener(this);
		adView =(AdLayout)findViewById(R.id.ad_view);
		try{
			AdRegistration.setAppKey(getString(R.string.amazon_ad_id));
		}
		catch (Exception e) {
			// If the ad key can't be set, onCreate ends here and leaves adOptions and adTimer
			// null. The null check on adTimer in onDestroy covers this case, while adView is still
			// destroyed.
			return;
		}
		adOptions = new AdTargetingOptions();
		// The first run is at delay 0, then every 30000 ms. The timer thread hands loadAd to the UI
		// thread, and onDestroy cancels the timer.
		adTimer = new Timer();
		// Reload the ad every 30 seconds
		adTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						loadAd();
					}
				});
				
			}
		}, 0, 30000);
	}

	public void loadAd() {
		adView.loadAd(adOptions);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hornButton.setImageResource(R.drawable.but_on);
			// Releasing any earlier player first keeps only one player alive if a new press
			// arrives while a sound is still playing.
			cleanMediaPlayer();
			mp = MediaPlayer.create(this, R.raw.but_1);
			mp.setLooping(true);
			mp.start();
			break;
		case MotionEvent.ACTION_UP:
			hornButton.setImageResource(R.drawable.but_off);
			cleanMediaPlayer();
			break;
		default:
			break;
		}
		// Returning true consumes ACTION_DOWN, which is what makes the view deliver the later
		// ACTION_UP that stops the sound.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		cleanMediaPlayer();

	}

	/**
	 * Acts only while the player is playing: it stops, releases and clears the field so the next
	 * press builds a new player. A null or idle player is left as it is.
	 */
	private void cleanMediaPlayer() {
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Each button stops the horn before handing control to another app or screen.
		switch (v.getId()) {
		case R.id.upgrade:
			cleanMediaPlayer();
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.upgrade_url)));
			startActivity(i);
			break;
		case R.id.more_apps:
			cleanMediaPlayer();
			moreApps();
			break;
		case R.id.share:
			cleanMediaPlayer();
			share();
			break;
		default:
			break;
		}
		
	}

	private void share() {
		// Sends plain text through a chooser, so the user picks the receiving app each time.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.share_message));
		startActivity(Intent.createChooser(i,getString(R.string.share_title)));
	}

	private void moreApps() {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_more_apps)));
		startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so the session brackets the time the activity is
		// started.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_appid));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		cleanMediaPlayer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adTimer != null) {
			adTimer.cancel();
		}
		adView.destroy();
	}
}
