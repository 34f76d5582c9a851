/*
 * Builds a form screen from the intent's "jObj" JSON. The screen has an optional main image,
 * optional body text, and form fields that Forms generates from "tableItems" into the form
 * container. When online, stage builds add a refresh button. Other builds record screen statistics
 * and a tracker view. In both cases the scroll view gets a bottom margin when banner ads are
 * enabled. onResume adds the banner to the form layout.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.layouts.Forms;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aveFormView extends AveActivity {
    /**
     * Static, so every instance shares one value, and opening another form screen replaces it.
     */
    public static JSONObject jObj = null;
    public ProgressView progressView;
    public JSONArray jsonArray;
    private RelativeLayout formLayout = null;
    private NetworkHelper networkHelper = new NetworkHelper(this);
    public JSONParser jParser = new JSONParser();
    private MiraLioApplication app;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = new ProgressView(this);
        setContentView(R.layout.form);
        ScrollView scrollView = (ScrollView) findViewById(R.id.form_scroll_text);
        formLayout = (RelativeLayout) findViewById(R.id.form_layout);
        progressView.dismiss();
        app = (MiraLioApplication) getApplication();
        try {
            jObj = new JSONObject(getIntent().getStringExtra("jObj"));
            setToolbarTitle(getLocalizedTitle(this, jObj.getString("title")));
            setRelativeBackground(this, formLayout, jObj);

            // The image block is shown only when the field is not the literal string "null".
            if (!"null".equals(jObj.getString("mainImageName"))) {
                ImageView imgView = (ImageView) findViewById(R.id.form_img);
                // Starts from the image's existing layout params. Left, right and top margins are
                // all scaled with getHeightForDevice.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
                lp.setMargins(this.getHeightForDevice(10), getHeightForDevice(5), this.getHeightForDevice(10), 0);
                setMainImage(this, imgView, jObj);
                imgView.setLayoutParams(lp);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setVisibility(View.VISIBLE);
            }

            TextView textView = (TextView) findViewById(R.id.form_text);

            // An empty string hides the text with INVISIBLE, which still keeps its space in the
            // layout.
            if (!jObj.getString("contentText").isEmpty()) {
                setMainTextView(this, textView, jObj);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }

            JSONArray tableItems = jObj.getJSONArray("tableItems");

            // With no table items, no form widget is added.
            if (tableItems.length() > 0) {
                LinearLayout form = (LinearLayout) findViewById(R.id.form_widget);
                Forms formItem = new Forms(this, this);
                View item = formItem.generateForm(tableItems, jObj);
                form.addView(item);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (networkHelper.isConnected()) {
            try {
                if (Constants.MiraLio_Stage) {
                    setRelativeLayoutRefreshButton(context, formLayout, getIntent(), this);
                } else {
                    ScreenDisplayStats(this, getLocalizedTitle(this, jObj.getString("title")), getClass().getSimpleName());
                    if (app.getTracker() != null)
                        app.getTracker().sendView(getClass().getSimpleName() + " - " + getLocalizedTitle(this, jObj.getString("title")));
                }
                // Unlike the custom screen, this margin is also applied in stage builds.
                if (app.getIsBannerAdEnabled()) {
                    // Leave room at the bottom for the banner ad
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));
                    scrollView.setLayoutParams(relativeParams);
                }
            } catch (Exception ex) {
                // Any failure in the online block is only logged, so the screen still opens
                // without stats or ad margin.
                Log.d("aveFormView", ex.getLocalizedMessage());
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // formLayout is null only if the layout lookup in onCreate found nothing, in which case no
        // banner is added.
        if (formLayout != null) {
            addBannerAd(context, formLayout);
        }
    }
}
