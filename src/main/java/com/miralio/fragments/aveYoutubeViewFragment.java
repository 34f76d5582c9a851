/*
 * Shows a list of videos described by a JSON configuration passed in the fragment arguments under
 * "jObj". onCreateView parses that configuration into jObj. When online, it either installs a
 * refresh button (stage mode) or records a screen view. onResume turns the "tableItems" array into
 * row maps for YoutubeAdapter, fills urlList in the same order, and opens VideoActivity for the
 * tapped row. Every call casts the host to AveActivity, so the fragment must live inside one.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.activities.AveActivity;
import com.miralio.activities.VideoActivity;
import com.miralio.activities.aveYoutubeView;
import com.miralio.adapters.YoutubeAdapter;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.views.ItemClickSupport;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class aveYoutubeViewFragment extends BaseFragment {

	/**
	 * Keys of each row map handed to YoutubeAdapter; these five keys are the only ones set per
	 * row.
	 */
	public static final String KEY_VIDEO_URL = "video_url";
	public static final String KEY_TITLE = "title";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_THUMB_URL = "thumb_url";
	/**
	 * Set in onCreateView and read again in onResume; if parsing throws, it stays null and
	 * onResume's catch-all leaves the list empty.
	 */
	public JSONObject jObj = null;
	private View view;
	public JSONArray jsonArray;
	/**
	 * Indexed by adapter position in the click listener, so its order must match videoList.
	 */
	public String[] urlList;
	private YoutubeAdapter adapter;
	private RelativeLayout video_relative_layout;
	private Bundle bundle;
	private RecyclerView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.video_list, container, false);
		// Any failure while hiding the toolbar is only printed, so the rest of the setup still
		// runs.
		try {
			hideToolbar((Toolbar) view.findViewById(R.id.toolbar_top));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle = getArguments();
		video_relative_layout = view.findViewById(R.id.video_relative_overlay);

		try {
			// Each instance keeps its own jObj; onResume reads it back from here.
			jObj = new JSONObject(bundle.getString("jObj"));
			if (networkHelper.isConnected()) {
				// Stage builds get a refresh button instead of screen statistics and tracking.
				if (Constants.MiraLio_Stage) {
					((AveActivity) getActivity()).setRelativeLayoutRefreshButton(getActivity(), video_relative_layout, getActivity().getIntent(), getActivity());
				} else {
					((AveActivity) getActivity()).ScreenDisplayStats(getActivity(), ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")), aveYoutubeView.class.getSimpleName());
					// Tracking is optional; the view is sent only when the application has a
					// tracker.
					if (app.getTracker() != null)
						app.getTracker().sendView(aveYoutubeView.class.getSimpleName() + " - " + ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (video_relative_layout != null) {
			((AveActivity) getActivity()).addBannerAd(getActivity(), video_relative_layout);
		}
		// Rebuilt on every resume, so returning to the fragment rebuilds the adapter from jObj.
		ArrayList<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
		if (networkHelper.isConnected()) {
			try {
				LinearLayout youtubeLayout = view.findViewById(R.id.video_layout);
				((AveActivity) getActivity()).setLinearListBackground(getActivity(), youtubeLayout, jObj);
				jsonArray = jObj.getJSONArray("tableItems");
				// Each item must carry all five keys or getString throws and ends the loop. With
				// three items where item 1 lacks "thumb", urlList[1] is already set but videoList
				// holds only item 0.
				urlList = new String[jsonArray.length()];

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					urlList[i] = jsonObject.getString("youtubeURL");
					String video_url = jsonObject.getString("youtubeURL");
					String title = jsonObject.getString("title");
					String duration = jsonObject.getString("duration");
					String subtitle = jsonObject.getString("subtitle");
					String thumbUrl = jsonObject.getString("thumb");

					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_VIDEO_URL, video_url);
					map.put(KEY_TITLE, title);
					map.put(KEY_SUBTITLE, subtitle);
					map.put(KEY_DURATION, duration);
					map.put(KEY_THUMB_URL, thumbUrl);

					videoList.add(map);
				}
			} catch (Exception e) {
				Log.d("aveYoutubeView", String.valueOf(e.getLocalizedMessage()));
			}

			list = view.findViewById(R.id.video_list);

			adapter = new YoutubeAdapter(getActivity(), videoList, jObj);
            list.setAdapter(adapter);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
			// Copies the current parameters so only the bottom margin changes, leaving 50
			// device-scaled units for the banner when banner ads are enabled.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(list.getLayoutParams());
			if (MiraLioApplication.getIsBannerAdEnabled()) {
				layoutParams.setMargins(0, 0, 0, ((AveActivity) getActivity()).getHeightForDevice(50));
			}
			list.setLayoutParams(layoutParams);
			// addTo is called again on each resume, attaching a fresh listener to the same
			// RecyclerView.
			ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
				@Override
				public void onItemClicked(RecyclerView recyclerView, int position, View v) {
					String url = urlList[position];
					Intent newIntent = new Intent(getActivity(), VideoActivity.class);
					newIntent.putExtra("web_url", url);
					// CLEAR_TOP clears any activities above an existing VideoActivity in the task
					// instead of stacking another one.
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(newIntent);
				}
			});
		} else {
			// Without a connection, the user sees a toast and the host activity is closed.
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
			getActivity().finish();
		}

	}

}
