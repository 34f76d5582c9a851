/*
 * Binds rows of an audio list in a RecyclerView. Each row is a string map with "title", "img_url"
 * and "fileURL" entries. Row styling comes from the screen's JSON (jObj) and is read again on
 * every bind: cell background image, font size, typeface, text color, and a row height scaled to
 * the display. After styling, a speaker icon appears when the row has a file URL. An avatar
 * appears when the row has an image URL, and Picasso loads that image into it.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.ScreenHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MP3ListAdapter extends RecyclerView.Adapter<MP3ListAdapter.ContentViewHolder> {

    public FileDownloader fileDownloader = new FileDownloader();
    private ScreenHelper screenHelper;
    public JSONParser jParser;
    public JSONObject jObj;
    public Context context;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    /**
     * The context must be an Activity, because onBindViewHolder casts it to read display metrics.
     */
    public MP3ListAdapter(Activity a, ArrayList<HashMap<String, String>> d, JSONObject jObj, Context context) {
        activity = a;
        data = d;
        jParser = new JSONParser();
        this.jObj = jObj;
        this.context = context;
    }

    public int getCount() {
        return data.size();
    }


    /**
     * Returns the position itself, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Holds the title, avatar and arrow views, looked up once per inflated row.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView avatar;
        TextView text;
        ImageView arrow;

        ContentViewHolder(View v) {
            super(v);
            view = v;
            text = (TextView) v.findViewById(R.id.content_list_title);
            avatar = (ImageView) v.findViewById(R.id.content_list_image);
            arrow = (ImageView) v.findViewById(R.id.arrow_image);
        }
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_list_item, parent, false);
        ContentViewHolder vh = new ContentViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        String backgroundName = null;
        // A new ScreenHelper is built on every bind.
        screenHelper = new ScreenHelper(context);

        ViewGroup.LayoutParams avatarParams = holder.avatar.getLayoutParams();
        // A JSON null value reads back as the text "null", so each styling field is skipped when
        // it holds that text. A missing key throws instead; this skips the remaining styling and
        // leaves the avatar size unchanged.
        try {
            // When no background is configured, backgroundName stays null and the path below ends
            // in "null.png".
            if (!jObj.getString("tableCellBackground1").equals("null"))
                backgroundName = jObj
                        .getJSONObject(
                                "tableCellBackground1")
                        .getString("name"); //$NON-NLS-1$

            if (!jObj
                    .getString("tableFontSize")
                    .equals("null")) //$NON-NLS-1$
                holder.text.setTextSize(jObj
                        .getInt("tableFontSize"));

            if (!jObj
                    .getString("tableFontName")
                    .equals("null")) { //$NON-NLS-1$
                Typeface face = screenHelper.getFontFromAsset(jObj
                        .getString("tableFontName"));
                holder.text.setTypeface(face);
            }

            if (!jObj
                    .getString(
                            "tableTextColor")
                    .equals("null")) { //$NON-NLS-1$
                int textColor = screenHelper
                        .getColorUnselected(jObj
                                .getJSONObject("tableTextColor"));
                holder.text.setTextColor(textColor);
            }

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            final int device_height = dm.heightPixels;

            // The configured row height is scaled by screen height over the standard height. With
            // a standard height of 480 and a 1920 px display, a value of 60 gives 60*1920/480 =
            // 240 px. When a tab bar is active, its height is subtracted from the display height
            // first. The avatar is made square and 5 px smaller than the row.
            if (!jObj.getString("tableRowHeight").equals("null")) {
                int height;
                if (MiraLioApplication.getTabActive()) {
                    height = Math.round(Integer.parseInt(jObj.getString("tableRowHeight"))
                            * (device_height - MiraLioApplication.getTabHeight())
                            / Constants.MiraLio_Preferences_StandardHeight);
                } else {
                    height = Math.round(Integer.parseInt(jObj.getString("tableRowHeight")) * device_height
                            / Constants.MiraLio_Preferences_StandardHeight);
                }
                holder.view.setMinimumHeight(height);
                avatarParams.height = height - 5;
                avatarParams.width = height - 5;
            } else {
                // Without a configured height, 45 units are scaled the same way, but the tab bar
                // height is not subtracted.
                int height = Math.round(45 * device_height / Constants.MiraLio_Preferences_StandardHeight);
                holder.view.setMinimumHeight(height);
                avatarParams.height = height - 5;
                avatarParams.width = height - 5;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.avatar.setLayoutParams(avatarParams);
        String backgroundItemPath = Constants.Miralio_Preferences_FilePath
                + "/" + backgroundName + ".png"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // In stage mode, a missing background file triggers a download from the cell background's
        // "imageURL". If that background is a JSON null, getJSONObject throws and no download
        // happens.
        if (Constants.MiraLio_Stage) {
            File f = new File(backgroundItemPath);
            if (!f.exists())
                try {
                    fileDownloader
                            .downloadImageFromUrl(jObj
                                    .getJSONObject(
                                            "tableCellBackground1")
                                    .getString("imageURL"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        // The background is applied from the expected path whether or not the file exists.
        holder.view.setBackgroundDrawable(fileDownloader.ImageFromPath(backgroundItemPath));

        HashMap<String, String> list_item = data.get(position);

        holder.arrow.setImageResource(R.drawable.speaker);
        holder.arrow.setPadding(0, 0, 12, 0);

        // The speaker icon shows only for rows whose file URL is present and not the text "null".
        if (list_item.get("fileURL") != null && !list_item.get("fileURL").equals("null")) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }

        if (list_item.get("img_url") == null) {
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
        }

        // Web addresses in the title become links; the mask applies to text set after it.
        holder.text.setAutoLinkMask(Linkify.WEB_URLS); //make text clickable
        holder.text.setText(list_item.get("title"));
        // The avatar was hidden above for rows without an image URL, so Picasso loads only for
        // rows with one.
        if (list_item.get("img_url") != null) {
            Picasso.with(context)
                    .load(list_item.get("img_url"))
                    .into(holder.avatar);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they change when rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
