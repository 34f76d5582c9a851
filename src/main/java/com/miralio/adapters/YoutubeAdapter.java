/*
 * Binds a list of video records (string maps holding title, subtitle, duration in seconds and
 * thumbnail URL) to RecyclerView rows styled from a JSON style object. The constructor reads that
 * style once through loadUiProperties, which fills the font size, text color, typeface and
 * background drawable fields. onCreateViewHolder puts the shared background on each new row.
 * onBindViewHolder applies the text styling, sizes the thumbnail, formats the duration and starts
 * a Picasso thumbnail load per row.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miralio.activities.AveActivity;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.ScreenHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeAdapter extends RecyclerView.Adapter<YoutubeAdapter.YoutubeViewHolder> {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Downloads the row background image when it is missing, and reads it from disk.
     */
    public FileDownloader fileDownloader = new FileDownloader();
    /**
     * Style configuration read by loadUiProperties and again on every bind for the row height.
     */
    public JSONObject jObj;
    private int textFontSize;
    private int textColor;
    /**
     * One drawable instance is shared as the background of every row view.
     */
    private Drawable youtubeListItemBackground = null;
    private Typeface face = null;
    private ScreenHelper screenHelper;

    /**
     * The activity must have a window manager for the height calculation; when the style has no
     * row height it must also be an AveActivity.
     */
    public YoutubeAdapter(Activity activity, ArrayList<HashMap<String, String>> data, JSONObject jObj) {
        this.activity = activity;
        this.data = data;
        this.jObj = jObj;
        screenHelper = new ScreenHelper(activity);
        loadUiProperties();
    }

    @Override
    public YoutubeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(youtubeListItemBackground);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(youtubeListItemBackground);
        }
        return new YoutubeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final YoutubeViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.ytbThumb.getLayoutParams();

        try {
            holder.position = position;

            holder.ytbTitle.setTextSize(textFontSize);
            // Secondary text is three quarters of the title size, in integer math, so a font size
            // of 20 gives 15.
            holder.ytbArtist.setTextSize(textFontSize * 75 / 100);
            holder.ytbDuration.setTextSize(textFontSize * 75 / 100);

            holder.ytbTitle.setTypeface(face);
            holder.ytbArtist.setTypeface(face);

            holder.ytbTitle.setTextColor(textColor);
            holder.ytbArtist.setTextColor(textColor);
            holder.ytbDuration.setTextColor(textColor);

            // The style marks an absent row height with the text "null", so the value is compared
            // as a string.
            if (!jObj.getString("tableRowHeight").equals("null")) {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int device_height = dm.heightPixels;

                // Scales the configured row height by the device's pixel height relative to the
                // standard height constant, so rows keep the same share of the screen on any
                // display.
                int height = Math.round(Integer.parseInt(jObj.getString("tableRowHeight")) * device_height / Constants.MiraLio_Preferences_StandardHeight);
                holder.view.setMinimumHeight(height);
                // The square thumbnail is 5 pixels smaller than the row's minimum height.
                params.height = height - 5;
                params.width = height - 5;
            } else {
                // Without a configured height, the thumbnail is an 80-unit square converted by the
                // activity's own device scaling.
                params.width = ((AveActivity) activity).getHeightForDevice(80);
                params.height = ((AveActivity) activity).getHeightForDevice(80);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so the thumbnail keeps whatever size params held at
        // that point.
        holder.ytbThumb.setLayoutParams(params);
        HashMap<String, String> video = data.get(position);
        // The duration must be a numeric string of seconds; 125 gives min 2 and sec 5.
        int min = Integer.parseInt(video.get("duration")) / 60;
        int sec = (Integer.parseInt(video.get("duration")) - min * 60);

        String thumb_url = video.get("thumb_url");
        // Pads single-digit seconds, so 125 seconds shows as "2:05" rather than "2:5".
        if (sec < 10)
            holder.ytbDuration.setText(min + ":0" + sec);
        else {
            holder.ytbDuration.setText(min + ":" + sec);
        }
        holder.ytbTitle.setText(video.get("title"));
        holder.ytbArtist.setText(video.get("subtitle"));

        // Small thumbnails leave too little room, so the subtitle is hidden when the thumbnail is
        // under 300 pixels tall.
        if (holder.ytbThumb.getLayoutParams().height < 300) {
            holder.ytbArtist.setVisibility(View.GONE);
        }

        // A failed load shows the no_image drawable, and both callbacks hide the spinner and
        // reveal the thumbnail.
        Picasso.with(activity)
                .load(thumb_url)
                .error(R.drawable.no_image)
                .into(holder.ytbThumb, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progress.setVisibility(View.GONE);
                        holder.ytbThumb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.progress.setVisibility(View.GONE);
                        holder.ytbThumb.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void loadUiProperties() {
        try {
            // Font size and text color are read again on every call, but the typeface and
            // background load only while one of them is still null.
            textFontSize = jObj.getInt("tableFontSize");
            textColor = screenHelper.getColorUnselected(jObj.getJSONObject("tableTextColor"));
            if (youtubeListItemBackground == null || face == null) {
                try {
                    String backgroundName = jObj.getJSONObject("tableCellBackground").getString("name");
                    face = screenHelper.getFontFromAsset(jObj.getString("tableFontName"));
                    String backgroundItemPath = Constants.Miralio_Preferences_FilePath + "/" + backgroundName + ".png";

                    // In stage mode the background image is downloaded first when it is not yet on
                    // disk, and then read from the same path.
                    if (Constants.MiraLio_Stage) {
                        File f = new File(backgroundItemPath);
                        if (!f.exists()) {
                            fileDownloader.downloadImageFromUrl(jObj.getJSONObject("tableCellBackground").getString("imageURL"));
                        }
                    }
                    youtubeListItemBackground = fileDownloader.ImageFromPath(backgroundItemPath);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class YoutubeViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView ytbTitle;
        TextView ytbArtist;
        TextView ytbDuration;
        ImageView ytbThumb;
        ProgressBar progress;
        int position;

        YoutubeViewHolder(View v) {
            super(v);
            view = v;
            ytbTitle = (TextView) v.findViewById(R.id.title);
            ytbArtist = (TextView) v.findViewById(R.id.artist);
            ytbDuration = (TextView) v.findViewById(R.id.duration);
            ytbThumb = (ImageView) v.findViewById(R.id.list_image);
            progress = (ProgressBar) v.findViewById(R.id.list_progress);
        }
    }
}
