/*
 * Shows a screen whose body is the HTML string "contentHtml" taken from the intent's "jObj" JSON.
 * It renders that string in a WebView with JavaScript and DOM storage on, file access off, zoom
 * off, and an initial scale that fits a 400 px page. When online, stage builds add a refresh
 * button. Other builds record screen statistics and a tracker view, and reserve bottom space when
 * banner ads are enabled. onResume then adds the banner to the layout.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.NetworkHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class aveCustomScreenView extends AveActivity{
	private NetworkHelper networkHelper = new NetworkHelper(this);
	private ProgressView progressView;
	WebViewClient wvClient;
	String htmlContent;
	WebView mWebView;
	private MiraLioApplication app;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_screen);
		progressView = new ProgressView(this);
		customLayout =(RelativeLayout) findViewById(R.id.custom_screen_layout);
		app = (MiraLioApplication) getApplication();
		mWebView = (WebView) findViewById(R.id.custom_screen_view);
		// Alpha 1 out of 255 makes the WebView background almost fully transparent, so the layout
		// background set from the JSON shows through.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

		try{
			jObj = new JSONObject(getIntent().getStringExtra("jObj"));
			setToolbarTitle(getLocalizedTitle(this, jObj.getString("title")));
			htmlContent= jObj.getString("contentHtml");
			setRelativeBackground(aveCustomScreenView.this,customLayout,jObj);
		}catch (JSONException e1) {
			e1.printStackTrace();
		}

		mWebView.setPadding(0, 0, 0, 0);
		// Applied before loading so the first render already fits the screen width.
		mWebView.setInitialScale(getScale());
		mWebView.clearHistory();
		mWebView.clearFormData();
		// Clearing the cache each time means the HTML is always rendered fresh from the JSON
		// string.
		mWebView.clearCache(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess( false );
		mWebView.getSettings().setAllowFileAccessFromFileURLs( false );
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs( false );
		mWebView.getSettings().setDomStorageEnabled( true );
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());

		mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

		// The page comes from the in-memory string rather than a network request.
		mWebView.loadDataWithBaseURL("blarg://ignored", htmlContent, "text/html", "UTF-8", "");

		if (networkHelper.isConnected()){
			if (Constants.MiraLio_Stage) {
				setRelativeLayoutRefreshButton(context, customLayout, getIntent(), this);
			}else{
				try {
					ScreenDisplayStats(this, getLocalizedTitle(this, jObj.getString("title")), getClass().getSimpleName());
					if (app.getTracker() != null)
						app.getTracker().sendView(getClass().getSimpleName() + " - " + getLocalizedTitle(this, jObj.getString("title")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (app.getIsBannerAdEnabled()) {
					// Leave room at the bottom for the banner ad
					RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
					relativeParams.setMargins(0, 0, 0, getHeightForDevice(50)); 
					mWebView.setLayoutParams(relativeParams);
				}
			}
		}
	}

	// Initial zoom percentage so that a 400px wide page fits the display width
	private int getScale() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth(); 
		// For a 1000 px wide display this gives 1000/400 = 2.5, then 250 after scaling, so the
		// page renders at 250%. intValue truncates any fraction.
		Double val = new Double(width)/new Double(400);
		val = val * 100d;
		return val.intValue();
	}

	RelativeLayout customLayout;

	protected void onResume() {
		super.onResume();
		// Skips the banner if onCreate did not find the layout.
		if (customLayout != null) {
			addBannerAd(context,customLayout);
		}
	}
}
