package com.miralio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.ScreenHelper;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// SKELETON: to be implemented (issue 3)
public class AveActivity extends AppCompatActivity {
    public Context context;
    public MiraLioApplication app;
    public JSONObject jObj;
    public NetworkHelper networkHelper;
    public ScreenHelper screenHelper;
    public JSONParser jParser;
    public FileDownloader fileDownloader;
    public ProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = (MiraLioApplication) getApplication();
        networkHelper = new NetworkHelper(this);
        screenHelper = new ScreenHelper(this);
        jParser = new JSONParser();
        fileDownloader = new FileDownloader();
    }

    public void setToolbarTitle(String title) throws JSONException { }
    public void setToolbar(Toolbar toolbar) throws JSONException { setSupportActionBar(toolbar); }
    public String getLocalizedTitle(Context context, String title) throws JSONException { return title; }
    public void setRelativeLayoutRefreshButton(Context context, RelativeLayout layout, Intent intent, Activity activity) { }
    public void ScreenDisplayStats(Activity activity, String title, String screenClassName) throws JSONException { }
    public int getHeightForDevice(int value) { return value; }
    public int getWidthForDevice(int value) { return value; }
    public void addBannerAd(Context context, RelativeLayout layout) { }
    public void setRelativeBackground(Activity activity, RelativeLayout layout, JSONObject jObj) throws JSONException { }
    public void setLinearBackground(Activity activity, LinearLayout layout, JSONObject jObj) { }
    public void setLinearListBackground(Activity activity, LinearLayout layout, JSONObject jObj) throws JSONException { }
    public void setRadioTitleText(Activity activity, TextView textView, JSONObject jObj) throws JSONException { }
    public int setMainImage(Activity activity, ImageView imageView, JSONObject jObj) throws JSONException { return 0; }
    public int setMainTextView(Activity activity, TextView textView, JSONObject jObj) throws JSONException { return 0; }
    public JSONObject getJSON(Context context) { return jObj; }
    public int getStatusBarColor() { return 0; }
    public void centerActionBarTitle(Activity activity) { }
    /** The account's latest tweets from the Twitter API's user timeline; null when the account can't be read. */
    public JSONArray getTwitterArray(String userName, String tweetCount) throws JSONException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.TWITTER_URL + "1.1/statuses/user_timeline.json?screen_name="
                    + URLEncoder.encode(userName, "UTF-8") + "&count=" + tweetCount).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new JSONArray(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            return null;
        }
    }
}
