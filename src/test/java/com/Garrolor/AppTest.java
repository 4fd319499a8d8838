package com.Garrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The app's screens, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private ActivityController<GarrolorActivity> controller;
	private GarrolorActivity main;

	@Before
	public void setUp() {
		// The host's part: Robolectric's media player plays only sources it has media info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.Garrolor/" + R.raw.but_1),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void launcherShowsLogoThenSplashThenMainScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.Garrolor");
		ActivityController<? extends Activity> logoController = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create();
		Activity logo = logoController.get();
		ImageView image = (ImageView) logo.findViewById(R.id.bmm);
		assertNotNull(image.getBackground());
		assertTrue(image.getAnimation() instanceof AlphaAnimation);

		logoController.start().resume().visible();
		ShadowLooper.idleMainLooper(3, SECONDS);
		assertNull(image.getBackground());
		assertTrue(logo.isFinishing());
		Intent splashIntent = shadowOf(logo).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

		Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		ShadowLooper.idleMainLooper(6, SECONDS);
		assertTrue(splash.isFinishing());
		Intent mainIntent = shadowOf(splash).getNextStartedActivity();
		assertEquals(GarrolorActivity.class.getName(), mainIntent.getComponent().getClassName());

		main = Robolectric.buildActivity(GarrolorActivity.class, mainIntent).setup().get();
		assertEquals(R.drawable.but_off, hornImage());
	}

	@Test
	public void splashFillsTheBarInStepsEvery50msBeforeMovingOn() {
		ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = splashController.get();
		ProgressBar bar = (ProgressBar) splash.findViewById(R.id.loading_progress_bar);
		// 3000 ms in 50 ms ticks is 60 ticks, so a bar of 100 grows by 100/60 = 1 a tick.
		assertEquals(1, bar.getProgress());
		ShadowLooper.idleMainLooper(50, MILLISECONDS);
		assertEquals(2, bar.getProgress());
		ShadowLooper.idleMainLooper(49 * 50, MILLISECONDS);
		assertEquals(51, bar.getProgress());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		// Back leaves the splash for good: the main screen doesn't open after it.
		splash.onBackPressed();
		splashController.pause().stop().destroy();
		ShadowLooper.idleMainLooper(6, SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void hornPlaysInALoopWhileHeldAndStopsOnRelease() {
		startMain();
		MediaPlayer player = holdHorn();
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(R.raw.but_1, shadowOf(player).getSourceResId());
		assertEquals(R.drawable.but_on, hornImage());

		touchHorn(MotionEvent.ACTION_UP);
		assertEquals(R.drawable.but_off, hornImage());
		assertFalse(player.isPlaying());
		assertNull(ReflectionHelpers.getField(main, "mp"));
	}

	@Test
	public void leavingTheScreenWhileTheHornIsHeldSilencesIt() {
		startMain();
		MediaPlayer player = holdHorn();
		controller.pause();
		assertFalse(player.isPlaying());
		assertNull(ReflectionHelpers.getField(main, "mp"));
	}

	@Test
	public void shareSilencesTheHornAndOffersTheMessage() {
		Intent chooser = clickWhileHolding(R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(main.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsSilencesTheHornAndOpensTheStoreLink() {
		Intent view = clickWhileHolding(R.id.more_apps);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(main.getString(R.string.url_more_apps), view.getDataString());
	}

	@Test
	public void upgradeSilencesTheHornAndOpensTheUpgradeLink() {
		Intent view = clickWhileHolding(R.id.upgrade);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(main.getString(R.string.upgrade_url), view.getDataString());
	}

	@Test
	public void adsAreKeyedLoadedAtOnceAndDestroyedWithTheScreen() throws Exception {
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		// The ad timer fires at delay 0 and hands the load to the main thread.
		final List<Thread> loaders = new CopyOnWriteArrayList<Thread>();
		PrintStream logging = ShadowLog.stream;
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.endsWith("loadAd")) {
					loaders.add(Thread.currentThread());
				}
			}
		};
		startMain();
		assertEquals(List.of("setAppKey " + main.getString(R.string.amazon_ad_id)), messages("AdRegistration"));
		for (int i = 0; i < 100 && loaders.isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLog.stream = logging;
		assertEquals(List.of(Looper.getMainLooper().getThread()), loaders);
		controller.pause().stop().destroy();
		List<String> adCalls = messages("AdLayout");
		assertEquals("destroy", adCalls.get(adCalls.size() - 1));
		// The ad timer ends with the screen.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!earlier.contains(thread) && thread.getName().startsWith("Timer-")) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	public void analyticsSessionOpensOnStartAndClosesOnStop() {
		startMain();
		assertEquals(List.of("onStartSession " + main.getString(R.string.flurry_appid)), messages("FlurryAgent"));
		controller.pause().stop();
		assertEquals("onEndSession", messages("FlurryAgent").get(1));
	}

	private void startMain() {
		controller = Robolectric.buildActivity(GarrolorActivity.class).setup();
		main = controller.get();
	}

	private MediaPlayer holdHorn() {
		touchHorn(MotionEvent.ACTION_DOWN);
		return ReflectionHelpers.getField(main, "mp");
	}

	private void touchHorn(int action) {
		main.findViewById(R.id.imagebutton).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private int hornImage() {
		return shadowOf(((ImageButton) main.findViewById(R.id.imagebutton)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks a button while the horn is held, checks that the horn fell silent, and gives the intent started. */
	private Intent clickWhileHolding(int buttonId) {
		startMain();
		MediaPlayer player = holdHorn();
		main.findViewById(buttonId).performClick();
		assertFalse(player.isPlaying());
		return shadowOf(main).getNextStartedActivity();
	}

	private static List<String> messages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
