package com.miralio.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.ScreenHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;
import com.miralio.util.ServerUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every screen: the shared helpers (set up in onCreate) and the styling of a screen from
 * its JSON. Optional screen JSON keys read here: "backgroundColor" (colour object) and
 * "backgroundImage" (image object) for the screen background, "mainImageName" (image object),
 * "contentText" with "tableFontName", "tableFontSize" and "tableTextColor" for the main text.
 */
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

    /** Shows toolbar_top as the action bar with the given (localized) title. */
    public void setToolbarTitle(String title) throws JSONException {
        setToolbar((Toolbar) findViewById(R.id.toolbar_top));
        getSupportActionBar().setTitle(title);
    }

    /** Makes the toolbar the action bar, in the app's colour, with a back button closing the screen. */
    public void setToolbar(Toolbar toolbar) throws JSONException {
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(MiraLioApplication.getActionBarColor());
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The text of a multi-language title such as "&lt;EN&gt;About&lt;/EN&gt;&lt;TR&gt;Hakkımızda&lt;/TR&gt;" in the
     * device language, else in the default language, else the title as it is.
     */
    public String getLocalizedTitle(Context context, String title) throws JSONException {
        String text = getLanguageText(title, MiraLioApplication.getDeviceLang());
        if (text == null) {
            text = getLanguageText(title, app.getDefaultLang());
        }
        return text != null ? text : title;
    }

    private static String getLanguageText(String title, String lang) {
        int start = title.indexOf("<" + lang + ">");
        int end = title.indexOf("</" + lang + ">");
        return start < 0 || end < start ? null : title.substring(start + lang.length() + 2, end);
    }

    /**
     * Stage builds: adds a button that restarts the screen with its JSON reloaded from the server
     * (by the intent's screenId; an intent without one, like a menu's, is only restarted).
     */
    public void setRelativeLayoutRefreshButton(final Context context, RelativeLayout layout, final Intent intent, final Activity activity) {
        ImageButton refresh = new ImageButton(context);
        refresh.setImageResource(android.R.drawable.ic_popup_sync);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(refresh, params);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent.hasExtra("screenId")) {
                    JSONObject screen = jParser.getJSONFromLocalByID(context, Integer.toString(intent.getIntExtra("screenId", 0)), true, networkHelper.isConnected(), false);
                    if (screen == null) {
                        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    intent.putExtra("jObj", screen.toString());
                }
                activity.finish();
                activity.startActivity(intent);
            }
        });
    }

    /** Non-stage builds: posts a screen view (screen class and title) to the statistics URL. */
    public void ScreenDisplayStats(Activity activity, final String title, final String screenClassName) throws JSONException {
        new Thread() {
            @Override
            public void run() {
                try {
                    ServerUtilities.post(Constants.SERVER_URL + "/stats", "application/x-www-form-urlencoded",
                            "screen=" + URLEncoder.encode(screenClassName, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** Design units to px by the display height against the standard design height. */
    public int getHeightForDevice(int value) {
        return value * getResources().getDisplayMetrics().heightPixels / Constants.MiraLio_Preferences_StandardHeight;
    }

    /** Design units to px by the display width against the standard design width. */
    public int getWidthForDevice(int value) {
        return value * getResources().getDisplayMetrics().widthPixels / Constants.MiraLio_Preferences_StandardWidth;
    }

    /** Puts the app's banner, if there is one, at the bottom of the layout (moving it from another screen). */
    public void addBannerAd(Context context, RelativeLayout layout) {
        View banner = app.getBannerAd();
        if (banner != null) {
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeightForDevice(50));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(banner, params);
        }
    }

    public void setRelativeBackground(Activity activity, RelativeLayout layout, JSONObject jObj) throws JSONException {
        setBackground(layout, jObj);
    }

    public void setLinearBackground(Activity activity, LinearLayout layout, JSONObject jObj) {
        try {
            setBackground(layout, jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLinearListBackground(Activity activity, LinearLayout layout, JSONObject jObj) throws JSONException {
        setBackground(layout, jObj);
    }

    private void setBackground(View layout, JSONObject jObj) throws JSONException {
        if (!jObj.optString("backgroundColor", "null").equals("null")) {
            layout.setBackgroundColor(screenHelper.getColorUnselected(jObj.getJSONObject("backgroundColor")));
        }
        if (!jObj.optString("backgroundImage", "null").equals("null")) {
            layout.setBackground(jParser.getImg(jObj, "backgroundImage"));
        }
    }

    public void setRadioTitleText(Activity activity, TextView textView, JSONObject jObj) throws JSONException {
        textView.setText(getLocalizedTitle(activity, jObj.getString("contentText")));
        setTextStyle(textView, jObj);
    }

    /** Shows the mainImageName image; returns its height in px (0 without one). */
    public int setMainImage(Activity activity, ImageView imageView, JSONObject jObj) throws JSONException {
        Drawable image = jObj.optString("mainImageName", "null").equals("null") ? null : jParser.getImg(jObj, "mainImageName");
        imageView.setImageDrawable(image);
        return image == null ? 0 : image.getIntrinsicHeight();
    }

    /** Shows contentText in the screen's font; returns the text's height in px at the screen width. */
    public int setMainTextView(Activity activity, TextView textView, JSONObject jObj) throws JSONException {
        setRadioTitleText(activity, textView, jObj);
        textView.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    private void setTextStyle(TextView textView, JSONObject jObj) throws JSONException {
        if (!jObj.optString("tableFontName", "null").equals("null")) {
            textView.setTypeface(screenHelper.getFontFromAsset(jObj.getString("tableFontName")));
        }
        if (!jObj.optString("tableFontSize", "null").equals("null")) {
            textView.setTextSize(jObj.getInt("tableFontSize"));
        }
        if (!jObj.optString("tableTextColor", "null").equals("null")) {
            textView.setTextColor(screenHelper.getColorUnselected(jObj.getJSONObject("tableTextColor")));
        }
    }

    /** This screen's JSON: the "jObj" extra, else loaded by the "screenId" extra. */
    public JSONObject getJSON(Context context) {
        try {
            if (getIntent().hasExtra("jObj")) {
                return new JSONObject(getIntent().getStringExtra("jObj"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jParser.getJSONFromLocalByID(context, Integer.toString(getIntent().getIntExtra("screenId", 0)), true, networkHelper.isConnected(), false);
    }

    /** The status bar colour: the action bar colour, darker. */
    public int getStatusBarColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(MiraLioApplication.getActionBarColor(), hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    /** Shows the framework action bar's title centred. */
    public void centerActionBarTitle(Activity activity) {
        ActionBar bar = activity.getActionBar();
        TextView title = new TextView(activity);
        title.setText(bar.getTitle());
        title.setTextColor(Color.WHITE);
        bar.setCustomView(title, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
    }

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
