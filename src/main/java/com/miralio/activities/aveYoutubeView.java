/*
 * Shows a list of YouTube videos described by a JSON screen definition that arrives as the "jObj"
 * string extra of the launching intent. When the network helper reports a connection, onCreate
 * parses that extra into the jObj field and reports the screen view. onResume then reads jObj's
 * "tableItems" array into one map per video for YoutubeAdapter, and copies each "youtubeURL" into
 * urlList so that a tapped row can open VideoActivity with its URL. jObj is the state the two
 * callbacks share, so onResume relies on onCreate having run first. Without a connection, onResume
 * shows a toast and finishes the activity.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.adapters.YoutubeAdapter;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;
import com.miralio.views.ItemClickSupport;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aveYoutubeView extends AveActivity {

    /**
     * Keys of each row map that onResume builds and YoutubeAdapter receives.
     */
    public final static String KEY_TITLE = "title";
    public final static String KEY_SUBTITLE = "subtitle";
    public final static String KEY_DURATION = "duration";
    public final static String KEY_THUMB_URL = "thumb_url";
    public final static String KEY_VIDEO_URL = "video_url";

    /**
     * This screen's parsed JSON; it stays null when onCreate finds no connection.
     */
    public JSONObject jObj = null;
    public JSONArray jsonArray;
    /**
     * Filled in the same loop and order as the row maps, so an adapter position indexes the
     * matching URL.
     */
    public String[] urlList;

    private NetworkHelper networkHelper = new NetworkHelper(this);
    public FileDownloader fileDownloader = new FileDownloader();
    public JSONParser jParser = new JSONParser();
    protected ProgressView progressDialog;
    public int Paging = 10;
    private RecyclerView list;
    private YoutubeAdapter adapter;
    private RelativeLayout video_relative_layout;
    public Drawable YoutubeListIItemBackground = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list);

        video_relative_layout = (RelativeLayout) findViewById(R.id.video_relative_overlay);

        if (networkHelper.isConnected())
            try {
                // Parsed only when online; if this throws, jObj stays null and onResume reads it
                // as is.
                jObj = new JSONObject(getIntent().getStringExtra("jObj"));
                // In stage mode, a refresh button goes on the overlay and no statistics are sent;
                // otherwise both the stats call and the tracker receive the localized title.
                if (Constants.MiraLio_Stage) {
                    setRelativeLayoutRefreshButton(context,
                            video_relative_layout, getIntent(),
                            this);
                } else
                {ScreenDisplayStats(
                        this,
                        getLocalizedTitle(this,
                                jObj.getString("title")),
                        this.getClass().getSimpleName()
                );
                // The tracker may be absent, so the view is sent only when it exists.
                if (app.getTracker() != null)
                    app.getTracker().sendView(
                            this.getClass().getSimpleName()
                                    + " - "
                                    + getLocalizedTitle(this,
                                    jObj.getString("title")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout youtubeLayout = (LinearLayout) findViewById(R.id.video_layout);
        String video_url;
        String title;
        String duration;
        String subtitle;
        String thumbUrl;

        // The overlay comes from onCreate; a banner ad is added to it on every resume.
        if (video_relative_layout != null)
            addBannerAd(context, video_relative_layout);

        ArrayList<HashMap<String, String>> videoList = new ArrayList<>();

        // Connectivity is checked again on each resume rather than taken from onCreate.
        if (networkHelper.isConnected()) {
            // Any exception, including a NullPointerException when jObj was never parsed, ends
            // parsing early; the list below is still built from whatever rows were added.
            try {

                setToolbarTitle(getLocalizedTitle(this,
                        jObj.getString("title")));
                setLinearListBackground(this, youtubeLayout, jObj);

                jsonArray = jObj
                        .getJSONArray("tableItems");

                // Sized to the whole array before the loop, so entries after a failing item stay
                // null.
                urlList = new String[jsonArray.length()];
                // Each item must carry all five string keys; a missing one makes getString throw
                // and stops the loop at that item.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    urlList[i] = jsonObject
                            .getString("youtubeURL");

                    video_url = jsonObject
                            .getString("youtubeURL");

                    title = jsonObject
                            .getString("title");
                    duration = jsonObject.getString("duration");

                    subtitle = jsonObject.getString("subtitle");

                    thumbUrl = jsonObject.getString("thumb");
                    HashMap<String, String> map = new HashMap<>();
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

            list = (RecyclerView) findViewById(R.id.video_list);
            // The adapter also receives jObj, which it can use for styling.
            adapter = new YoutubeAdapter(this, videoList, jObj);
            list.setAdapter(adapter);
            list.setLayoutManager(new LinearLayoutManager(this));

            // The new params copy the list's current width and height. When banner ads are
            // enabled, a bottom margin of getHeightForDevice(50) is added.
            LinearLayout.LayoutParams MatchParam = new LinearLayout.LayoutParams(
                    list.getLayoutParams());
            if (MiraLioApplication.getIsBannerAdEnabled())
                MatchParam.setMargins(0, 0, 0, getHeightForDevice(50));

            list.setLayoutParams(MatchParam);

            ItemClickSupport.addTo(list).setOnItemClickListener(
                    new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            // The clicked position indexes urlList, which matches the adapter's
                            // row order.
                            String url = urlList[position];
                            Intent web = new Intent(aveYoutubeView.this,
                                    VideoActivity.class);
                            web.putExtra("web_url", url);
                            // If VideoActivity is already in the task, the activities above it are
                            // cleared instead of a second copy being stacked.
                            web.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(web);
                        }
                    }
            );
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
