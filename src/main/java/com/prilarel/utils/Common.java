/*
 * Static helpers for reading element text from a DOM tree, fetching a URL body as text, two
 * Twitter dialogs, and rewriting HTML into simpler markup. The two dialogs share state through
 * TwitterHolder. The authorization dialog's PIN button needs requestToken already set. Its
 * authorize button turns a typed PIN into an access token and saves it in the default
 * SharedPreferences. The tweet dialog then posts a status through the same twitter object.
 */
package com.prilarel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Garrolor.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import twitter4j.TwitterException;
import twitter4j.http.AccessToken;

public class Common {

	public static final String TAG = "Menemonics";
	/**
	 * When true, the Twitter dialog handlers print the stack traces of failed calls.
	 */
	public static final boolean DEBUG = true;

	/**
	 * Returns the value of the first child node of the first descendant element named tagName, or
	 * null when there is none. For example, "title" on <item><title>News</title></item> gives
	 * "News". The first match must have a child node, since getFirstChild is dereferenced without
	 * a check.
	 */
	public static String getTextValue(Element e, String tagName) {
		String text = null;
		NodeList nl = e.getElementsByTagName(tagName);
		if (nl != null && nl.getLength() > 0) {
			Element el = (Element) nl.item(0);
			text = el.getFirstChild().getNodeValue();
		}
		return text;
	}

	/**
	 * Reads the whole response one byte at a time, cast to char, so only single-byte text comes
	 * out intact. On failure it returns whatever was read so far, possibly an empty string. The
	 * connection is disconnected either way.
	 */
	public static String getTextContentFromUrl(String httpUrl) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpURLConnection connection = null;
		try {
			URL url = new URL(httpUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			InputStream is = connection.getInputStream();
			int c = 0;
			while ((c = is.read()) != -1)
				stringBuilder.append((char) c);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return stringBuilder.toString();
	}

	public static void showTwitterAuthorizationDialog(final Context context) {
		final TwitterHolder twitterHolder = TwitterHolder.getInstance();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.twitter_auth_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		final TextView pinTextView = (TextView) view.findViewById(R.id.twitter_pin);
		dialog.setView(view);
		dialog.setTitle(R.string.authorization_title);
		dialog.setButton(context.getString(R.string.get_pin), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				// Builds the authorization URL from the cached request token and opens it in a
				// browser, where the user gets a PIN. requestToken must be non-null at this point.
				twitterHolder.authorizationUrl = twitterHolder.requestToken.getAuthorizationURL();
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(twitterHolder.authorizationUrl));
				context.startActivity(i);
			}
		});

		dialog.setButton2(context.getString(R.string.authorize), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				AccessToken accessToken = null;
				if (twitterHolder.twitter != null && twitterHolder.requestToken != null) {
					try {
						// Trades the request token plus the typed PIN for an access token. The
						// request token is cleared only on success, so after a failure the user
						// can retry with the same one.
						accessToken = twitterHolder.twitter.getOAuthAccessToken(twitterHolder.requestToken, pinTextView
								.getText().toString());
						twitterHolder.requestToken = null;
					} catch (TwitterException e) {
						Toast.makeText(context, context.getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
						if (Common.DEBUG) {
							e.printStackTrace();
						}
					}
				}
				// The token and secret are stored under keys read from string resources, and
				// commit writes them before the handler returns.
				if (accessToken != null) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(context.getString(R.string.PREF_TWITTER_ACCESS_TOKEN), accessToken.getToken());
					editor.putString(context.getString(R.string.PREF_TWITTER_ACCESS_TOKEN_SECRET), accessToken
							.getTokenSecret());
					editor.commit();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Shows feedTitle, rendered from HTML, in an editable field and posts its text as a status
	 * when Update is pressed. TwitterHolder's twitter must already be set.
	 */
	public static void showTweetDialog(final Context context, String feedTitle) {

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.tweet_dialog, null);
		final TextView statusTextView = (TextView) view.findViewById(R.id.twitter_status);
		statusTextView.setText(Html.fromHtml(feedTitle));
		dialog.setTitle(R.string.twitter);
		dialog.setView(view);
		dialog.setButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				String message;
				try {
					String status = statusTextView.getText().toString();
					// Cuts the status to its first 140 characters, so a 150-character text loses
					// its last 10.
					if (status.length() > 140) {
						status = status.substring(0, 140);
					}
					TwitterHolder twitterHolder = TwitterHolder.getInstance();
					twitterHolder.twitter.updateStatus(status);
					message = context.getString(R.string.twitter_update_status_success);
				} catch (TwitterException e) {
					message = context.getString(R.string.twitter_update_status_error);
					if (Common.DEBUG) {
						e.printStackTrace();
					}
				}
				// Either outcome ends in a short toast: success once updateStatus returns, or
				// error on a TwitterException.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
		// A null listener means Cancel only dismisses the dialog.
		dialog.setButton2(context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	/**
	 * The order of replacements matters. "</ul><ul>" is removed before single list tags so
	 * adjacent lists merge, and "&nbsp;" becomes a space before "<p> </p>" is matched. For
	 * "<p>Hi</p><p>There</p>", "</p><p>" gives "<p>Hi<br/>There</p>", then the lone p tags go,
	 * leaving "Hi<br/>There". Last, bracketed text is removed using shortest matches, so "a [x] b
	 * [y]" becomes "a  b ". A null argument throws.
	 */
	public static String formatHtmlText(String mnemonicsDetails) {
		return mnemonicsDetails.replace("<em>", "").replace("</em>", "").replace("<strong>", "<b>").replace("</strong>",
				"</b>").replace("</ul><ul>", "").replace("<ul>", "<br/><br/>").replace("</ul>", "<br/><br/> ")
				.replace("<li>", "<b>&bull; </b>").replace("</li>", "<br/>").replace("&nbsp;", " ").replace(
						"<p> </p>", " ").replace("</p><p>", "<br/>").replace("</p>", "").replace("<p>",
						"").replaceAll("\\[.+?\\]", "");
	}
}
