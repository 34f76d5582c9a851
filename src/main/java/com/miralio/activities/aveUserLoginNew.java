/*
 * Shows a bundled sign-in page in a WebView. When that page navigates to a "miralio:" URL, it
 * stores the login status and role on the application and opens the screen chosen from the
 * launching intent. Before the page loads, onCreate retargets that intent. A "localObj" extra
 * picks one of four menu activities by its numeric "type", and a "jObj" extra picks the activity
 * in this package named by "screenType". Page loads drive the progress view and the action-bar
 * title. File uploads requested by the page go through a chooser, and the picked file reaches the
 * page in onActivityResult through the pending mUploadMessage callback. Back steps through web
 * history before the activity closes.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.ScreenHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aveUserLoginNew extends AveActivity {
	 public JSONArray jsonArray;
	 
	 private JSONObject navObj;
	 private JSONObject jObj;
	 private Intent newIntent;
	 /**
	  * Set when the launching intent carries a "classicMenu" extra.
	  */
	 private Boolean isClassicMenu = false;
	 private NetworkHelper networkHelper = new NetworkHelper(this);
	 public ScreenHelper screenHelper = new ScreenHelper(this);
	 public FileDownloader fileDownloader = new FileDownloader();
	 
	 public JSONParser jParser = new JSONParser();
	 /**
	  * Assigned in onCreate from getApplication(); it receives the login status and role after
	  * sign-in.
	  */
	 private MiraLioApplication app;
	 
	 /**
	  * Request code for the file chooser, matched in onActivityResult.
	  */
	 private final static int FILECHOOSER_RESULTCODE=1; 
	 /**
	  * File URI the camera is told to write to; onActivityResult uses it when the returned intent
	  * is null.
	  */
	 private Uri mCapturedImageURI = null;
	 /**
	  * Pending upload callback; each request is answered once with a Uri or null and then cleared.
	  */
	 private ValueCallback<Uri> mUploadMessage; 
	 

	 WebView mWebView;
	 WebViewClient wvClient;
	 RelativeLayout webLayout;
	
		@SuppressWarnings("deprecation")
		@Override
		@SuppressLint({ "ResourceAsColor", "NewApi" })
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState); 
			setContentView(R.layout.web_view);

			// Forces a non-fullscreen window so the status bar stays visible on this screen.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			progressView = new ProgressView(this);
			progressView.show();
			webLayout = (RelativeLayout) findViewById(R.id.web_layout);

			app = (MiraLioApplication)getApplication();
			// The launching intent is kept and retargeted, so its extras are passed on to the
			// screen opened after sign-in.
			newIntent = getIntent();

			try {
				try {
					if(newIntent.hasExtra("localObj")){
						navObj = new JSONObject(newIntent.getStringExtra("localObj"));
						jObj = navObj;
						
						// "type" 0 maps to MainActivity, 1 to aveNavigationActivity, 2 to
						// SlidingMenu, and any other number to ListMenu; for example "3" opens
						// ListMenu.
						if (Integer.parseInt(navObj.getString("type")) == 0){
							newIntent.setClass(this, MainActivity.class);
						}else if (Integer.parseInt(navObj.getString("type")) == 2){
							newIntent.setClass(this, SlidingMenu.class);
						}else if (Integer.parseInt(navObj.getString("type")) == 1){
							newIntent.setClass(this, aveNavigationActivity.class);
						}else{
							newIntent.setClass(this, ListMenu.class);
						}
					}
					else if(newIntent.hasExtra("jObj")){
						jObj = new JSONObject(newIntent.getStringExtra("jObj"));
						// For example, screenType "aveTweetView" resolves to
						// com.miralio.activities.aveTweetView; an unknown name throws
						// ClassNotFoundException, which is printed.
						Class<?> act = Class.forName("com.miralio.activities." + newIntent.getStringExtra("screenType"));
						newIntent.setClass(this, act);
						if(newIntent.hasExtra("classicMenu"))
							isClassicMenu = true;
					}
				} catch (JSONException e) {
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			wvClient=new WebViewClient(){
				@Override
				public void onPageStarted(WebView wv, String url, Bitmap favIcon){
					// Every page start reshows the progress view as cancellable; onPageFinished
					// dismisses it.
					progressView.getProgressDialog().setCancelable(true);
					progressView.show();
				}  
				@Override
				public void onPageFinished(WebView wv, String url){
					progressView.dismiss();
				}
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

					return super.shouldInterceptRequest(view, url);
				}
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, String url)
				{
					boolean b = false;
					// the sign-in page reports a successful sign-in as miralio://signed-in?role=...
					if (url.startsWith("miralio:")) {
						app.setUserLoginStatus(aveUserLoginNew.this, true);
						app.setUserRole(Uri.parse(url).getQueryParameter("role"));
						startActivity(newIntent);
						finish();
						return true;
					}
					// non-web schemes are handed to other apps; the bundled pages stay in the web view
					if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:///android_asset/")) {
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							// If no app handles the scheme, the exception is printed, and true is
							// still returned so the WebView does not try to load it.
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						b = true;
					}
					// False lets the WebView load http, https and bundled asset pages itself.
					return b;
				}
 
			};

 
			mWebView = (WebView) findViewById(R.id.web_view);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Before Jelly Bean the background becomes black with alpha 1 out of 255, which is
				// almost fully transparent.
				mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0)); ;
			}
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setUseWideViewPort(false);
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mWebView.getSettings().setDisplayZoomControls(false);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.setWebViewClient(wvClient);
			final ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar);
 
			mWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int progress) {
					progressView.getProgressDialog().setCancelable(true);
					progressView.show();
					// Each progress update reshows the progress view and clears the WebView cache.
					mWebView.clearCache(true);
					// The page title only replaces the action-bar title when it is non-empty, does
					// not start with "&" and does not contain ".html", so a title such as
					// "sign-in.html" is skipped.
					if(view.getTitle() != null && view.getTitle() != "" && !view.getTitle().isEmpty() && !view.getTitle().startsWith("&") && !view.getTitle().contains(".html")){
						if(getActionBar() != null){
							getActionBar().setDisplayShowHomeEnabled(false); 
							getActionBar().setTitle(view.getTitle());
							int actionBarColor = MiraLioApplication.getActionBarColor();
							getActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
                            centerActionBarTitle(aveUserLoginNew.this);
						}
					}
					super.onProgressChanged(view, progress);
					loadingProgressBar.setProgress(progress);
					// Progress 100 means the page has loaded, so both the dialog and the inline
					// progress bar are hidden.
					if (progress == 100) {
						progressView.dismiss();
						loadingProgressBar.setVisibility(View.INVISIBLE);
						
					} else {
						loadingProgressBar.setVisibility(View.VISIBLE);
					}
				}
 
 
				// offers the camera alongside the file picker
				public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType) {
					mUploadMessage = uploadMsg;
					try{
						// The camera image goes to the public Pictures folder under
						// "<package>/CapturedImages", named "IMG_" plus the current milliseconds
						// plus ".jpg".
						File imageStorageDir = new File(
								Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_PICTURES)
								, getPackageName() + "/CapturedImages");
						if (!imageStorageDir.exists()) {
							imageStorageDir.mkdirs();
						}
						File file = new File(
								imageStorageDir + File.separator + "IMG_"
										+ String.valueOf(System.currentTimeMillis())
										+ ".jpg");
						mCapturedImageURI = Uri.fromFile(file);

						final Intent captureIntent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
						// The chooser lists content pickers for any type and adds camera capture
						// as an extra initial choice.
						final Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("*/*"); 
						Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
						startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
					}
					catch(Exception e){
						Toast.makeText(getBaseContext(), "Exception:"+e,  
								Toast.LENGTH_LONG).show();
						// On any failure the page's callback is answered with null and cleared, so
						// the page is not left waiting.
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				}
 
				// This variant offers only image pickers and no camera.
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i,"Image Browser"),FILECHOOSER_RESULTCODE);
				}
 
				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType,
						String capture) {
					// The capture hint is ignored and handled like the two-argument variant.
					openFileChooser(uploadMsg, acceptType);
				} 

				// Android 5.0 and later ask here; the answer comes back through openFileChooser's path
				@Override
				public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
					// Wraps the newer array callback: one Uri becomes a one-element array and null
					// stays null. Returning true tells the WebView the app will answer the
					// callback.
					openFileChooser(new ValueCallback<Uri>() {
						@Override
						public void onReceiveValue(Uri value) {
							filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
						}
					}, "");
					return true;
				}
			});
			try{
				if (networkHelper.isConnected()) {
					// Loads the bundled sign-in page with query parameters: the preferences file
					// path, the login URL, the device language in upper case, and the city from
					// jObj, where optString gives "" when the city is missing.
					mWebView.loadUrl("file:///android_asset/html/login/sign-in.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&loginURL=" + Constants.MiraLio_UserLogin_HybridLoginURL + "&accountEmail=mytest@test.com&lang=" + MiraLioApplication.getDeviceLang().toUpperCase() + "&city=" + jObj.optString("city"));
				} else {
					progressView.dismiss();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
					finish(); 
				}
			}catch(Exception e){

			}

			// Focus is requested on every touch down and up so that text fields in the page can
			// take keyboard input; returning false leaves the touch to the WebView.
			mWebView.requestFocus(View.FOCUS_DOWN);
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
						{
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
		}

		public JSONObject load() {
			// Returns the configuration parsed in onCreate, or null when none was parsed.
			return jObj;
		}

		public void print(JSONObject message) {
			// Shows the object's JSON text as a short toast.
			Toast.makeText(this, message.toString(), Toast.LENGTH_SHORT).show();
		}
		  
		
		@Override
		public void onBackPressed() {
			// Loading is stopped first. Back walks the WebView history, and only at the first page
			// is the WebView torn down and the activity closed.
			mWebView.stopLoading();
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				mWebView.removeAllViews();
				mWebView.destroy();
				super.onBackPressed();
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
			if(requestCode==FILECHOOSER_RESULTCODE)
			{  
				// Results that arrive with no pending callback are dropped.
				if (null == mUploadMessage) return;
				Uri result=null; 
				try{
					if (resultCode != RESULT_OK) {
						result = null;
					} else { 
						// retrieve from the private variable if the intent is null
						result = intent == null ? mCapturedImageURI : intent.getData();
					}
				}
				catch(Exception e){
					Toast.makeText(getApplicationContext(), "activity :"+e,
							Toast.LENGTH_LONG).show();
				}


				// The pending callback is answered exactly once per request and then cleared.
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;

			}  
		}
	}
