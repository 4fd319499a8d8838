package com.prilarel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.Garrolor.R;
import com.twitter.TwitterServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

/** Common's public calls, from a caller. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	private static TwitterServer server;
	private TwitterFactory factory;
	private TwitterHolder holder;
	private Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TwitterServer();
		// twitter4j 2.1.12 builds a request token's authorization URL from its global configuration,
		// read once from system properties, so the stand-in's address goes there too.
		System.setProperty("twitter4j.oauth.authorizationURL", server.base() + "/oauth/authorize");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Fills TwitterHolder as a caller does, against the Twitter stand-in on this machine. */
	@Before
	public void setUp() throws Exception {
		server.statuses().clear();
		factory = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthRequestTokenURL(server.base() + "/oauth/request_token")
				.setOAuthAuthorizationURL(server.base() + "/oauth/authorize")
				.setOAuthAccessTokenURL(server.base() + "/oauth/access_token")
				.setRestBaseURL(server.base() + "/1/").build());
		activity = Robolectric.setupActivity(Activity.class);
		holder = TwitterHolder.getInstance();
		holder.twitter = factory.getOAuthAuthorizedInstance(activity.getString(R.string.twitter_oauth_consumer_key),
				activity.getString(R.string.twitter_oauth_consumer_secret));
		holder.requestToken = holder.twitter.getOAuthRequestToken();
	}

	@Test
	public void signInOpensTheAuthorizationPageAndSavesTheTokenForItsPin() {
		RequestToken requestToken = holder.requestToken;
		AlertDialog dialog = showAuthorizationDialog();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(requestToken.getAuthorizationURL(), view.getDataString());

		String pin = Common.getTextContentFromUrl(view.getDataString());
		authorize(pin);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String token = preferences.getString(activity.getString(R.string.PREF_TWITTER_ACCESS_TOKEN), null);
		String secret = preferences.getString(activity.getString(R.string.PREF_TWITTER_ACCESS_TOKEN_SECRET), null);
		assertNotNull(token);
		assertNotNull(secret);
		assertNull(holder.requestToken);
		// The saved token is the one Twitter granted: a status posted with it is taken.
		holder.twitter = twitterFor(new AccessToken(token, secret));
		postThroughDialog("signed in");
		assertEquals(List.of("signed in"), server.statuses());
	}

	@Test
	public void aRefusedPinSavesNothingAndKeepsTheRequestToken() {
		RequestToken requestToken = holder.requestToken;
		authorize("0000000x");
		assertEquals(activity.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
				.contains(activity.getString(R.string.PREF_TWITTER_ACCESS_TOKEN)));
		assertSame(requestToken, holder.requestToken);
	}

	@Test
	public void updatePostsTheTitleAsPlainTextCutTo140AndCancelPostsNothing() throws Exception {
		signIn();
		Common.showTweetDialog(activity, "<b>Horn</b> &amp; more");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Horn & more", ((TextView) dialog.findViewById(R.id.twitter_status)).getText().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(server.statuses().isEmpty());

		postThroughDialog("<b>Horn</b> &amp; more");
		assertEquals(activity.getString(R.string.twitter_update_status_success), ShadowToast.getTextOfLatestToast());
		postThroughDialog("x".repeat(140) + "cut");
		assertEquals(List.of("Horn & more", "x".repeat(140)), server.statuses());
	}

	@Test
	public void aRefusedPostShowsTheError() {
		holder.twitter = twitterFor(new AccessToken("1-unknown", "unknown"));
		postThroughDialog("refused");
		assertTrue(server.statuses().isEmpty());
		assertEquals(activity.getString(R.string.twitter_update_status_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formatHtmlTextSimplifiesTagsInOrderAndDropsBracketedSpans() {
		assertEquals("A<br/>b <b>c</b>d<br/><br/><b>&bull; </b>1<br/><b>&bull; </b>2<br/><br/><br/>  e",
				Common.formatHtmlText("<p>A</p><p>b&nbsp;<strong>c</strong><em>d</em>[x]</p>"
						+ "<ul><li>1</li></ul><ul><li>2</li></ul>[y] e"));
	}

	@Test
	public void getTextValueGivesTheFirstElementsTextOrNull() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<r><t>one</t><t>two</t></r>".getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		assertEquals("one", Common.getTextValue(root, "t"));
		assertNull(Common.getTextValue(root, "none"));
	}

	@Test
	public void getTextContentFromUrlGivesTheBodyOrEmptyOnFailure() {
		assertTrue(Common.getTextContentFromUrl(holder.requestToken.getAuthorizationURL()).matches("\\d{7}"));
		// The stand-in answers 404 for a token it never gave.
		assertEquals("", Common.getTextContentFromUrl(server.base() + "/oauth/authorize?oauth_token=none"));
	}

	private Twitter twitterFor(AccessToken accessToken) {
		return factory.getOAuthAuthorizedInstance(activity.getString(R.string.twitter_oauth_consumer_key),
				activity.getString(R.string.twitter_oauth_consumer_secret), accessToken);
	}

	private AlertDialog showAuthorizationDialog() {
		Common.showTwitterAuthorizationDialog(activity);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void authorize(String pin) {
		AlertDialog dialog = showAuthorizationDialog();
		((TextView) dialog.findViewById(R.id.twitter_pin)).setText(pin);
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	private void signIn() throws Exception {
		holder.twitter.getOAuthAccessToken(holder.requestToken,
				Common.getTextContentFromUrl(holder.requestToken.getAuthorizationURL()));
	}

	private void postThroughDialog(String title) {
		Common.showTweetDialog(activity, title);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
