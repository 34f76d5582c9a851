/*
 * Shows a Twitter account's recent tweets in a RecyclerView and lets a signed-in user follow that
 * account or retweet a tapped tweet. onCreate parses the "jObj" intent extra into jObj, but only
 * when connected. onResume then fetches the tweets with the screen name and count from jObj, fills
 * the tweetList and tweetIdList arrays plus the row maps handed to TwitterListAdapter, and wires
 * the row clicks. Follow and retweet both ask for confirmation in a dialog and make the Twitter
 * call on a new thread. The outcome is reported through showResult, which switches back to the UI
 * thread; without a user token both start AuthorizationActivity instead.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.adapters.TwitterListAdapter;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;
import com.miralio.views.ItemClickSupport;
import com.miralio.views.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

public class aveTweetView extends AveActivity{

	/**
	 * Map keys under which each row's tweet text and avatar URL are stored for TwitterListAdapter.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_AVATAR_URL = "avatar_url";
	public static final String KEY_DATE = "date";
	private TwitterListAdapter adapter;

	protected ProgressView progressView;

	/**
	 * Filled in onResume together with tweetIdList, so index i of each array describes the same
	 * tweet, and that index is the list position a row click uses.
	 */
	public String[] tweetList;
	public Long[] tweetIdList;
	/**
	 * Starts as a TwitterFactory instance and is replaced by app.getTwitter() just before a follow
	 * or retweet is sent.
	 */
	private Twitter twitter;

	private NetworkHelper networkHelper = new NetworkHelper(this);
	public FileDownloader fileDownloader = new FileDownloader();

	public JSONArray jsonArray;
	/**
	 * Set from jObj's "userName" in onResume; the follow action passes it to createFriendship.
	 */
	public String tweetUser=null;

	private RelativeLayout twitter_relative_layout;


	private RecyclerView list;

	/**
	 * Screen configuration from the "jObj" intent extra, read for "title", "userName",
	 * "tweetCount" and the list background.
	 */
	public JSONObject jObj = null;
	public JSONParser jParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.twitter_list);

		twitter_relative_layout = (RelativeLayout) findViewById(R.id.twitter_relative_overlay);

		twitter = new TwitterFactory().getInstance();

		// jObj is only parsed when a connection exists at creation time.
		if (networkHelper.isConnected()) {
			try {
				jObj = new JSONObject(getIntent().getStringExtra("jObj"));

                // In stage mode a refresh button is attached to the overlay; otherwise the view is
                // reported to screen stats and, when a tracker exists, sent as "ClassName -
                // localized title".
                if(Constants.MiraLio_Stage){
                    setRelativeLayoutRefreshButton(context, twitter_relative_layout, getIntent(), this);
                } else {
                    ScreenDisplayStats(this, getLocalizedTitle(this, jObj.getString("title")), this.getClass().getSimpleName());
                    if(app.getTracker() != null){
                        app.getTracker().sendView(this.getClass().getSimpleName() + " - " + getLocalizedTitle(this, jObj.getString("title")));
                    }
                }

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Created here so that onResume, which runs after onCreate, can cancel it and the click
		// handlers can show it.
		progressView = new ProgressView(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		
		final MenuItem followItem = menu.findItem(R.id.twitter_follow_action);
		
		followItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Shown before the token check; it is dismissed either by showResult after the
				// call or by the No button.
				progressView.show();
				if (app.getUserToken() != null) {
				
					twitter = app.getTwitter();

					new AlertDialog.Builder(aveTweetView.this)
				    .setTitle(R.string.follow)
				    .setMessage(R.string.follow_content)
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
							// Android forbids network calls on the main thread, so
							// createFriendship runs on a worker thread.
							new Thread() {
								@Override
								public void run() {
									// Stays the error text unless createFriendship returns without
									// throwing.
									int message = R.string.common_error;
									try {
										twitter.createFriendship(tweetUser);
										message = R.string.follow_success;
									} catch (TwitterException e) {
										e.printStackTrace();
									}
									showResult(message);
								}
							}.start();
				        }
				     })
				    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {				 
				        	progressView.dismiss();
				        }
				     })
				    .setIcon(R.drawable.twitter)
				     .show();
				} else {
					beginAuthorization();
				}
				return true;
			}
		});
		
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();

		if(twitter_relative_layout != null){
			// Runs on every resume, so the banner is (re)attached each time the screen returns to
			// the foreground.
			addBannerAd(context, twitter_relative_layout);
		}

		// Both start empty, so a failed fetch or parse still gives the adapter an empty list.
		JSONArray twitterArray = new JSONArray();
		ArrayList<HashMap<String, String>> twitterList = new ArrayList<HashMap<String, String>>();


		if (networkHelper.isConnected()) {

			try{
				setToolbarTitle(getLocalizedTitle(this, jObj.getString("title")));
				// A null result is treated as an invalid or protected account and reported by the
				// toast below.
				twitterArray = getTwitterArray(jObj.getString("userName"),jObj.getString("tweetCount"));
				tweetUser = jObj.getString("userName");

                LinearLayout twitterLayout = (LinearLayout) findViewById(R.id.twitter_layout);
                setLinearListBackground(this, twitterLayout, jObj);

				if(twitterArray != null) {
					tweetList= new String[twitterArray.length()];
					tweetIdList= new Long[twitterArray.length()];

					for (int i = 0; i < (twitterArray.length()); i++) {
						final JSONObject jsonObject = twitterArray.getJSONObject(i);
						final String text = jsonObject.getString("text");
						// The id is read as a string and parsed into a Long; a non-numeric id
						// throws, and the catch below then keeps only the rows added before it.
						final Long id = Long.parseLong(jsonObject.getString("id"));

						tweetList[i] = text;
						tweetIdList[i] = id;

						String avatar = jsonObject.getJSONObject("user").getString("profile_image_url");
						HashMap<String, String> twitter_item = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						twitter_item.put(KEY_TITLE, text);
						twitter_item.put(KEY_AVATAR_URL, avatar);
						twitterList.add(twitter_item);
					}

				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_or_secret_twitter_account), Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				// Any failure while fetching or parsing is only logged, and the list is still
				// built from whatever rows exist.
				Log.d("aveTweetView", String.valueOf(e.getLocalizedMessage()));
			}	


			list = (RecyclerView) findViewById(R.id.twitter_list);
			try {
				adapter = new TwitterListAdapter(this, twitterList, jObj, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.setAdapter(adapter);
			list.setLayoutManager(new LinearLayoutManager(this));
			// Guards against stacking one more divider each time onResume runs.
			if(list.getItemDecorationCount() == 0) {
				list.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.line_drawer));
			}
			// Copies the list's current layout params; when banner ads are enabled, a bottom
			// margin of getHeightForDevice(50) keeps the last row clear of the banner.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(list.getLayoutParams());
			if(MiraLioApplication.getIsBannerAdEnabled()) {
				params.setMargins(0,0,0,getHeightForDevice(50));
			}
			list.setLayoutParams(params);
			ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
				@Override
				public void onItemClicked(RecyclerView recyclerView, int position, View v) {
					progressView.show();
					if (app.getUserToken() != null) {

						twitter = app.getTwitter();

						// Copied into a final local so the anonymous dialog and thread classes can
						// capture it; it indexes tweetIdList.
						final int finalTextPosition = position;
						new AlertDialog.Builder(aveTweetView.this)
								.setTitle(R.string.retweet)
								.setMessage(R.string.retweet_content)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										new Thread() {
											@Override
											public void run() {
												int message = R.string.common_error;
												try {
													// Uses the id stored at the tapped position in
													// onResume, for example row 2 retweets
													// tweetIdList[2].
													twitter.retweetStatus(tweetIdList[finalTextPosition]);
													message = R.string.retweet_success;
												} catch (TwitterException e) {
													e.printStackTrace();
												}
												showResult(message);
											}
										}.start();
									}
								})
								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										progressView.dismiss();
									}
								})
								.setIcon(R.drawable.twitter)
								.show();
					} else {
						beginAuthorization();
					}
				}
			});
		} else {
			// Without a connection the screen shows a toast and closes itself.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
			finish();			
		}

		progressView.cancel();
	}

	/** Closes the progress view and shows the follow or retweet result on the UI thread. */
	private void showResult(final int message){
		// Called from the worker threads, so dismissing the progress view and showing the toast
		// are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressView.dismiss();
				Toast.makeText(aveTweetView.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Only opens the authorization screen; the follow or retweet that was tapped is not resumed
	 * here.
	 */
	private void beginAuthorization(){
		Intent intent = new Intent(this, AuthorizationActivity.class);
		startActivity(intent);
	}

}
