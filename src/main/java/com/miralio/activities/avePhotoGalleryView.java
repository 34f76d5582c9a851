/*
 * Shows a grid of images described by the screen's JSON config and opens a full-screen pager when
 * one is tapped. When the device is online, onCreate parses the "jObj" extra, takes the optional
 * "type" as the layout type (default 5), converts the "images" array into GalleryModel objects
 * with Gson, and reads the optional "isDownloadable" flag. It then picks a layout manager, padding
 * and ImageAdapter for that type. A tap calls startImagePagerActivity, which sends the list,
 * position, download flag and title to ImagePagerActivity with a shared-element transition.
 * Offline, the screen only shows a toast.
 */
package com.miralio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miralio.MiraLioApplication;
import com.miralio.adapters.ImageAdapter;
import com.miralio.helpers.NetworkHelper;
import com.miralio.models.GalleryModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.views.ItemClickSupport;
import com.miralio.views.twowayview.GridLayoutManager;
import com.miralio.views.twowayview.TwoWayLayoutManager;
import com.miralio.views.twowayview.TwoWayView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class avePhotoGalleryView extends AveActivity {

    // Data
    public JSONArray jsonArray;
    // View
    private TwoWayView recyclerView;
    // Generic
    private NetworkHelper networkHelper = new NetworkHelper(this);
    /**
     * The config this screen parsed; startImagePagerActivity reads the title from it.
     */
    public JSONObject jObj = null;
    /**
     * Stays false unless the config contains "isDownloadable".
     */
    private boolean isDownloadable = false;
    ArrayList<GalleryModel> galleryModels;
    RelativeLayout gallery_relative_layout;

    int screenId = 0;
    ImageAdapter imageAdapter = null;
    /**
     * Stays 5 when the config has no "type" or it cannot be read as an int.
     */
    private int layoutType = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        app = (MiraLioApplication) getApplication();
        gallery_relative_layout = (RelativeLayout) findViewById(R.id.gallery_layout);
        recyclerView = (TwoWayView) findViewById(R.id.gallery_grid_view);
        if (networkHelper.isConnected()) {
            try {
                jObj = new JSONObject(getIntent().getStringExtra("jObj"));
                screenId = getIntent().getExtras().getInt("screenId");

                setToolbarTitle(getLocalizedTitle(this, jObj.getString("title")));

                if (jObj.has("type")) {
                    try {
                        // A bad "type" value is ignored and the default layout is kept.
                        layoutType = jObj.getInt("type");
                    }catch (Exception ignored){}
                }

                jsonArray = jObj.getJSONArray("images");
                Gson gson = new Gson();
                // The TypeToken keeps the generic List<GalleryModel> type for Gson, whose default
                // List instance is an ArrayList, so the cast holds; the list later goes into the
                // pager intent as a Serializable extra.
                Type listType = new TypeToken<List<GalleryModel>>() {
                }.getType();
                galleryModels = (ArrayList<GalleryModel>) gson.fromJson(jsonArray.toString(), listType);

                if (jObj.has("isDownloadable")) {
                    isDownloadable = jObj.getBoolean("isDownloadable");
                }

            } catch (JSONException e) {
                // Any parse failure leaves later fields, such as galleryModels or isDownloadable,
                // at their prior values.
                e.printStackTrace();
            }
            // Stage builds get a refresh button; other builds send stats and reserve bottom space
            // for the banner.
            if (Constants.MiraLio_Stage) {
                setRelativeLayoutRefreshButton(context, gallery_relative_layout, getIntent(), this);
            } else {

                try {
                    ScreenDisplayStats(this, getLocalizedTitle(this, jObj.getString("title")), this.getClass().getSimpleName());
                    if (app.getTracker() != null) {
                        app.getTracker().sendView(this.getClass().getSimpleName() + " - " + getLocalizedTitle(this, jObj.getString("title")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (MiraLioApplication.getIsBannerAdEnabled()) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));  // left, top, right, bottom
                    recyclerView.setLayoutParams(relativeParams);
                }
            }


            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);

            // Converts 1.35 dp to whole pixels, rounding to nearest: density 2.0 gives
            // 1.35*2+0.5=3.2, which becomes 3 px, and density 3.0 gives 4.55, which becomes 4 px.
            double padding_in_dp = 1.35;
            final float scale = context.getResources().getDisplayMetrics().density;
            int padding_in_px = (int) (padding_in_dp * scale + 0.5f);


            // Types 1 to 4 set a GridLayoutManager whose first count is 2, 3, 1 and 1; types 2 and
            // 5 add the padding; type 5 sets no layout manager here; any other type leaves
            // imageAdapter null.
            switch (layoutType) {
                case 1:
                    recyclerView.setLayoutManager(new GridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 2, 1));
                    imageAdapter = new com.miralio.adapters.ImageAdapter(this, galleryModels, recyclerView, layoutType);
                    break;
                case 2:
                    recyclerView.setLayoutManager(new GridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 3, 1));
                    recyclerView.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
                    imageAdapter = new com.miralio.adapters.ImageAdapter(this, galleryModels, recyclerView, layoutType);
                    break;
                case 3:
                    recyclerView.setLayoutManager(new GridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 1, 1));
                    imageAdapter = new com.miralio.adapters.ImageAdapter(this, galleryModels, recyclerView, layoutType);
                    break;
                case 4:
                    recyclerView.setLayoutManager(new GridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 1, 1));
                    imageAdapter = new com.miralio.adapters.ImageAdapter(this, galleryModels, recyclerView, layoutType);
                    break;
                case 5:
                    recyclerView.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
                    imageAdapter = new com.miralio.adapters.ImageAdapter(this, galleryModels, recyclerView, layoutType);
                    break;
            }
            recyclerView.setAdapter(imageAdapter);
            // The clicked position indexes galleryModels, the same list the pager receives.
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                    startImagePagerActivity(position);
                }
            });
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.please_check_your_internet_connection),
                    Toast.LENGTH_LONG).show();
        }

    }


    private void startImagePagerActivity(int position) {
        Intent intent = new Intent(this, ImagePagerActivity.class);

        try {
            // If the title cannot be read, the pager starts without a "ToolbarTitle" extra.
            intent.putExtra("ToolbarTitle", getLocalizedTitle(this, jObj.getString("title")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("imageList", galleryModels);
        intent.putExtra("position", position);
        intent.putExtra("isDownloadable", isDownloadable);
        ActivityOptionsCompat options = null;

        // The thumbnail of the tapped cell is shared with the pager under the transition name
        // "galleryImage".
        options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                ((ImageAdapter.ImageViewHolder)recyclerView.findViewHolderForLayoutPosition(position)).imageView, "galleryImage");

        startActivity(intent, options.toBundle());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The banner is added again on every resume.
        if (gallery_relative_layout != null)
            addBannerAd(context, gallery_relative_layout);
    }
}
