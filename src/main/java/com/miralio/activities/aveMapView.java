/*
 * Shows a map page in a WebView, built from a bundled HTML template, for a location passed in as
 * JSON through the launching Intent. onCreate reads the asset, fills its {lat}, {long}, {title}
 * and {locations} placeholders from that JSON, and loads the result as an in-memory page. Each
 * flag entry becomes one array literal in {locations}. Its popup HTML carries a link that reports
 * coordinates back through a JavaScript alert, which the WebChromeClient turns into an offer to
 * start navigation. Everything depends on a network connection: offline, the activity shows a
 * toast and finishes.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.NetworkHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class aveMapView extends AveActivity {
	private WebView mWebView;
	WebViewClient wvClient;
	private NetworkHelper networkHelper;
	private String mapHtmlContent = "";
	private String locationList = "";
	/**
	 * Static and public, so it keeps the most recently parsed location after the activity is gone.
	 */
	public static JSONObject jObj = null;
	public JSONArray jsonArray;
	private RelativeLayout mapLayout;

	public aveMapView() {
		super();
		// The helper is bound to this activity before onCreate runs, because onCreate first asks
		// it for connectivity.
		this.networkHelper = new NetworkHelper(this);
	}

	@SuppressLint( { "UseValueOf", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_map);

		if (networkHelper.isConnected()) {

			progressView = new ProgressView(aveMapView.this);
			// Cancelable, so the user can dismiss the spinner while the map page is still loading.
			progressView.getProgressDialog().setCancelable(true);
			progressView.show();

			mapLayout = (RelativeLayout) findViewById(R.id.map_layout);

			BufferedReader br = null;
			String line = "";
			String result = "";
			try {
				br = new BufferedReader(new InputStreamReader(getAssets().open("html/map.html")));
				// readLine drops line breaks, so the template is joined into one line. If reading
				// fails, the page is built from whatever lines were read before the failure.
				while ((line = br.readLine()) != null)
					result = result + line;

			} catch (IOException e) {

			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {}
				}
			}
			mapHtmlContent = result;

			// Any exception in this block skips all remaining substitutions, so a missing key or a
			// non-numeric coordinate leaves the later placeholders unreplaced in the page.
			try {
				jObj = new JSONObject(getIntent().getStringExtra("jObj"));

				setToolbarTitle(getLocalizedTitle(aveMapView.this, jObj.getString("title")));
				// Stage builds add a refresh button. Other builds report the screen view to the
				// stats call and, when a tracker exists, to the tracker.
				if (Constants.MiraLio_Stage) {
					setRelativeLayoutRefreshButton(context, mapLayout, getIntent(), aveMapView.this);
				} else {

					ScreenDisplayStats(aveMapView.this, getLocalizedTitle(aveMapView.this, jObj.getString("title")), this.getClass().getSimpleName());

					if (app.getTracker() != null)
						app.getTracker().sendView(this.getClass().getSimpleName() + " - " + getLocalizedTitle(aveMapView.this, jObj.getString("title")));
				}

				mapHtmlContent = mapHtmlContent.replace("{lat}", coordinate(jObj.getString("lattitude")));
				mapHtmlContent = mapHtmlContent.replace("{long}", coordinate(jObj.getString("longitude")));
				mapHtmlContent = mapHtmlContent.replace("{title}", getLocalizedTitle(context, jObj.getString("title")));
				jsonArray = jObj.getJSONArray("flags");

				// With no flags, locationList stays empty and {locations} is replaced with
				// nothing.
				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// Entries are comma-joined. No comma comes before the first one, so the
						// list reads a,b,c.
						if (!locationList.equals("")) {
							locationList += ",";
						}
						// Inline PNG data URI, so the navigation link icon needs no extra request.
						String navigationImg = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAALEwAACxMBAJqcGAAAATVJREFUaIHtmEsKAjEQBd8hPJigMAsvkwN5LXHh3MABXWiDBDX9ku58IAXZDUlVSBYZYDKZeLEAWAHcABwbu9CcAGwAHu+x4RU0BLH8UBG/5IeISMl3HaGV7zKCle8qIle+i4hS+aYRVvJNIqzlq0ZYyIdWEVY7jxYRlsdGqBZhfeY/cY/wuLAxbhFa+TOAXe4ib8Kf+bMimJ0vlRfCnzWoiIWQ/3YkcgmJdTYAB81EKyFvFZCSl3HVTHYrDLC8xPG4aAKOKDtCzPeM/B3AXhMAcPcgN4CVp/9saCNyAtzlmQg2oJq8NoINqCqvjbAepvK1I1zka0W4yntHVJH3iqgqL1hFNJEXSiOaygu5EV3IC2xEV/KCNqJLeSEV0bW88CtiCHkhjhhKXjjg9Ya9gHhJTSYTjieLQuVY4+o+bgAAAABJRU5ErkJggg==";

						String flagLat = coordinate(jsonObject.getString("lattitude"));
						String flagLong = coordinate(jsonObject.getString("longitude"));
						// Title and detail are HTML-encoded, so markup in the data is shown as
						// text inside the popup.
						String flagTitle = TextUtils.htmlEncode(getLocalizedTitle(aveMapView.this, jsonObject.getString("title")));
						String flagDetail = TextUtils.htmlEncode(getLocalizedTitle(aveMapView.this, jsonObject.getString("detail")));

						String newWrapperInfo = "<div id=\"content\">" + "<div id=\"siteNotice\">" + "</div>" + "<h1 id=\"firstHeading\" class=\"firstHeading\">{header}</h1>" + "<div id=\"bodyContent\">" + "<p>{body}</p>" + "<a href=\"#\" onclick=\"getCoords(" + flagLat + "," + flagLong + ");\">" + "<img src=\""
								+ navigationImg + "\" width=\"36\" height=\"36\" hspace=\"5\" />" + "</a>" + "</div>" + "</div>";

						newWrapperInfo = newWrapperInfo.replace("{header}", flagTitle);
						newWrapperInfo = newWrapperInfo.replace("{body}", flagDetail);
						// Each entry has the form ['popup html',lat,long, 4]. The HTML sits in a
						// single-quoted JS string, hence the escaping.
						locationList += "['" + escapeJsString(newWrapperInfo) + "'," + flagLat + "," + flagLong + ", 4]";
					}
				}

				mapHtmlContent = mapHtmlContent.replace("{locations}", locationList);
			} catch (Exception e) {
			}
			wvClient = new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progressView.show();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					progressView.dismiss();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					//Stop Loading Spin
					mWebView.stopLoading();
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

			};

			mWebView = (WebView) findViewById(R.id.map_webview);

			if (MiraLioApplication.getIsBannerAdEnabled()) {
				// Reserves a bottom margin so the banner ad does not cover the map.
				RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
				relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));
				mWebView.setLayoutParams(relativeParams);
			}

			//Preventing Cache and History Recording
			mWebView.clearCache(true);
			mWebView.clearHistory();

			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// setLayerType only exists from Honeycomb, so older devices skip it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.setWebViewClient(wvClient);

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					result.confirm();
					// The alert text is treated as "lat,long". For example, "12.5,3.25" gives
					// latitude "12.5" and longitude "3.25".
					final String latitude = message.split(",", message.length())[0];
					final String longitude = message.split(",", message.length())[1];
					AlertDialog.Builder builder = new AlertDialog.Builder(aveMapView.this);
					builder.setMessage(context.getString(R.string.navigate_msg)).setCancelable(true).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
						Intent intent;

						public void onClick(DialogInterface dialog, int id) {
							try {
								// The coordinates are parsed as floats before they go into the
								// navigation URI, so only numeric values reach it. A non-numeric
								// part is caught and only logged.
								intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Float.parseFloat(latitude) + "," + Float.parseFloat(longitude)));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

						}
					}).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();

					alert.show();
					// Returning true means the WebView shows no alert of its own, since this
					// dialog replaces it.
					return true;
				}
			});

			WebSettings settings = mWebView.getSettings();
			settings.setDefaultTextEncodingName("utf-8");
			// The page is loaded from a string with an empty base URL, so it is never fetched from
			// a server.
			mWebView.loadDataWithBaseURL("", mapHtmlContent, "text/html", "utf-8", null);
		} else {
			Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private static String coordinate(String value) {
		// Trims and reparses the value, so only a Java number literal reaches the script. For
		// example, " 48.85 " becomes "48.85" and "1e2" becomes "100.0". Non-numeric text throws
		// NumberFormatException.
		return String.valueOf(Double.parseDouble(value.trim()));
	}

	/**
	 * Escapes backslash, single quote, CR, LF, U+2028 and U+2029, so the text cannot end or break
	 * a single-quoted JS string. For example, it's becomes it\'s.
	 */
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void onBackPressed() {
		// Clear the web view before leaving.
		mWebView.stopLoading();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mapLayout is only set on the connected path, so no ad is added when the activity is
		// finishing offline.
		if (mapLayout != null) {
			addBannerAd(context, mapLayout);
		}
	}
}
