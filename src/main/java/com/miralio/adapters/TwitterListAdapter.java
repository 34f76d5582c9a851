/*
 * A RecyclerView adapter that shows a list of tweets, with each row's font, text colour, row
 * height and background taken from a JSON style object. The constructor resolves the shared
 * resources once: the background image file, the typeface and the text colour. It may first
 * download the background image from a URL. Each call to onBindViewHolder applies the style to a
 * recycled row. It then sets the tweet text and starts a Picasso load of the avatar.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralio.activities.AveActivity;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.ScreenHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterListAdapter extends RecyclerView.Adapter<TwitterListAdapter.ContentViewHolder> {

    private Activity activity;
    /**
     * Each map is one row and is read through its "title" and "avatar_url" keys; the list
     * reference is kept, so getItemCount follows later changes to it.
     */
    private ArrayList<HashMap<String, String>> data;
    private Drawable twitterListItemBackground;
    public FileDownloader fileDownloader = new FileDownloader();
    private Typeface face;
    private int textColor;
    public JSONObject jObj;
    private ScreenHelper screenHelper;
    public Context context;

    public TwitterListAdapter(Activity a, ArrayList<HashMap<String, String>> d, JSONObject jObj,
            Context context) throws JSONException {
        activity = a;
        data = d;
        screenHelper = new ScreenHelper(context);
        // A missing tableCellBackground or name throws JSONException out of the constructor. A
        // name such as "cell" maps to the local file path plus "/cell.png".
        String listItemBackground = jObj.getJSONObject("tableCellBackground").getString("name");
        String backgroundItemPath = Constants.Miralio_Preferences_FilePath + "/"
                + listItemBackground + ".png";

        // Only when this flag is true is the image fetched from imageURL if the file is absent;
        // otherwise the path is read as it stands.
        if (Constants.MiraLio_Stage) {
            File file = new File(backgroundItemPath);
            if (!file.exists()) {
                fileDownloader.downloadImageFromUrl(jObj.getJSONObject("tableCellBackground")
                        .getString("imageURL"));
            }
        }

        // This one Drawable is handed to every row's background.
        twitterListItemBackground = fileDownloader.ImageFromPath(backgroundItemPath);
        face = screenHelper.getFontFromAsset(jObj.getString("tableFontName"));
        textColor = screenHelper.getColorUnselected(jObj.getJSONObject("tableTextColor"));
        this.jObj = jObj;
        this.context = context;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_list_item, parent, false);
        ContentViewHolder contentViewHolder = new ContentViewHolder(itemView);
        return contentViewHolder;
    }

    @Override
    public  void onBindViewHolder(ContentViewHolder holder, int position) {

        try {
            // A JSONException here is only logged, and binding continues with the background, text
            // and avatar.
            holder.text.setTextSize(jObj.getInt("tableFontSize"));
            holder.text.setTypeface(face);
            holder.text.setTextColor(textColor);
            // The literal "null" selects the default height, which needs the activity to be an
            // AveActivity. Any other value must parse as an integer.
            if (!jObj.getString("tableRowHeight").equals("null")) {
                holder.view.setMinimumHeight(Integer.parseInt(jObj.getString("tableRowHeight")));
            } else {
                // set default height
                holder.text.setHeight(((AveActivity)activity).getHeightForDevice(100));
            }
            holder.text.setGravity(Gravity.CENTER_VERTICAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.view.setBackgroundDrawable(twitterListItemBackground);

        HashMap<String, String> tweet = data.get(position);

        // The title is rendered as HTML first, and Linkify then makes plain web URLs in the
        // rendered text clickable.
        holder.text.setText(Html.fromHtml(tweet.get("title")));
        Linkify.addLinks(holder.text, Linkify.WEB_URLS);

        // The no_image drawable is shown while the avatar loads and also if the load fails.
        Picasso.with(context)
                .load(tweet.get("avatar_url"))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the row's avatar and tweet views so binding does not look them up again.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView text;
        ImageView avatar;

        ContentViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            avatar = (ImageView)itemView.findViewById(R.id.avatar_image);
            text = (TextView)itemView.findViewById(R.id.tweet);
        }
    }
}
