/*
 * Shows a cover-flow carousel of the screens listed in the intent's "jObj" JSON and opens the one
 * the user taps. The ImageAdapter constructor reads "coverItems" once and fills parallel arrays
 * held on the activity (cover drawables, image names, screen ids, screen types), indexed by
 * carousel position. The click listener reads those same arrays, so it only works once the adapter
 * has been built in onCreate. A tap starts a worker thread that resolves the activity class from
 * the screen type and fetches that screen's JSON. It then starts the activity with the JSON as its
 * "jObj" extra, or shows a connection-error dialog on the UI thread.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miralio.MiraLioApplication;
import com.miralio.adapters.CoverAdapterView;
import com.miralio.helpers.NetworkHelper;
import com.miralio.layouts.CoverFlow;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aveCoverView extends AveActivity
{

    private NetworkHelper networkHelper = new NetworkHelper(this);
    public Drawable coverImageList[];
    public String coverImages[];
    public int screenIdList[];
    public String screenTypeList[];
    public JSONArray jsonArray;
    public ProgressView progressView;
    private MiraLioApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coverflow);
        app = (MiraLioApplication) getApplication();
        final CoverFlow coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        progressView = new ProgressView(this);
        // The progress indicator starts hidden and is shown only when an item is tapped.
        progressView.dismiss();
        try
        {
            jObj = new JSONObject(getIntent().getStringExtra("jObj"));
            setToolbarTitle(getLocalizedTitle(this, jObj.getString("title")));
            RelativeLayout coverLayout = (RelativeLayout) findViewById(R.id.coverLayout);
            setRelativeBackground(aveCoverView.this, coverLayout, jObj);
            // Each entry of "coverItems" becomes one carousel slot, in array order.
            jsonArray = jObj.getJSONArray("coverItems");
            ImageAdapter coverImageAdapter = new ImageAdapter(aveCoverView.this);
            coverFlow.setAdapter(coverImageAdapter);
            // A negative spacing makes neighbouring covers overlap instead of leaving gaps between
            // them.
            coverFlow.setSpacing(-15);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        coverFlow.recycleAllViews();
        coverFlow.dispatchUnpress();

        coverFlow.setOnItemClickListener(new CoverAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(CoverAdapterView<?> parent, View view, final int position, long id)
            {
                // An id of -1 skips the progress indicator, but the loading thread below still
                // starts for that item.
                if (screenIdList[position] != -1)
                {
                    progressView.show();
                    progressView.getProgressDialog().setCanceledOnTouchOutside(true);
                    progressView.getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {

                        }
                    });
                }
                // Load the selected screen's data off the UI thread, then open its activity
                Thread myThread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {

                            Class<?> act = null;
                            try
                            {
                                // The activity class name is built from screenType, e.g.
                                // "aveYoutubeView" resolves to
                                // com.miralio.activities.aveYoutubeView; an
                                // unknown or missing type opens nothing.
                                act = Class.forName(Constants.Miralio_Preferences_PackageName_Activities + "." + screenTypeList[position]);
                            } catch (ClassNotFoundException e)
                            {
                                e.printStackTrace();
                                // Returning here still runs the outer finally block, so the
                                // progress indicator is dismissed even when no activity class is
                                // found.
                                return;
                            }
                            Intent newIntent = new Intent(context, act);
                            JSONObject screen;

                            // The fetch method depends on the screen type: YouTube and MP3 screens
                            // use their own parser calls, and every other type is read by id. Each
                            // call gets the id as a string (42 becomes "42") and the current
                            // connectivity state.
                            if (screenTypeList[position].equals("aveYoutubeView"))
                            {
                                screen = jParser.getJSONFromLight(context, String.valueOf(screenIdList[position]), true, networkHelper.isConnected(), false);
                            } else if (screenTypeList[position].equals("aveMP3View"))
                            {
                                screen = jParser.getJSONFromLightForMp3(context, String.valueOf(screenIdList[position]), true, networkHelper.isConnected(), false);
                            } else
                            {
                                screen = jParser.getJSONFromLocalByID(context, String.valueOf(screenIdList[position]), true, networkHelper.isConnected(), false);
                            }
                            // A null result means the screen data could not be obtained, which
                            // leads to the error dialog instead of navigation.
                            if (screen != null)
                            {
                                newIntent.putExtra("jObj", screen.toString());
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                newIntent.putExtra("screenId", screenIdList[position]);
                                MiraLioApplication.setInnerStep(1);
                                context.startActivity(newIntent);
                            } else
                            {
                                ((Activity) context).runOnUiThread(new Runnable()
                                {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run()
                                    {
                                        progressView.dismiss();
                                        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                                                .setTitle(context.getResources().getString(R.string.connection_error))
                                                .setCancelable(false)
                                                .setMessage(context.getResources().getString(R.string.please_try_again_later))
                                                .setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener()
                                                {


                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {

                                                    }
                                                })

                                                .show();
                                    }

                                });
                            }
                        } finally
                        {
                            // Runs on every exit from the worker: after starting the activity,
                            // after queuing the error dialog, and after an unknown class name.
                            progressView.dismiss();
                        }
                    }

                };
                myThread.start();
            }
        });
    }

    /**
     * Builds the carousel's data in its constructor and makes a 160 by 160 device-scaled image
     * view per slot on demand.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private Context mContext;

        private ImageView[] mImages;
        public GestureDetector gestureDetector;
        private String desc[];

        public ImageAdapter(Context c)
        {
            mContext = c;
            gestureDetector = new GestureDetector(mContext, new CoverFlow(c));

            // All arrays share the length of "coverItems", so index i refers to the same item in
            // each of them and to carousel position i.
            mImages = new ImageView[jsonArray.length()];
            coverImageList = new Drawable[jsonArray.length()];
            coverImages = new String[jsonArray.length()];
            screenIdList = new int[jsonArray.length()];
            screenTypeList = new String[jsonArray.length()];
            desc = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++)
            {
                String imagePath = null;
                try
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // An image field holding "null" skips the image.
                    if (!jsonObject.getString("imageName").equals("null"))
                    {
                        // The local file name is the last path segment of the image URL. A URL
                        // ending in "/covers/a.png" maps to FilePath + "/a.png".
                        String arr[] = jsonObject.getJSONObject("imageName").getString("imageURL").split("/");
                        imagePath = Constants.Miralio_Preferences_FilePath + "/" + arr[arr.length - 1];
                        fileDownloader.downloadImageFromUrl(jsonObject.getJSONObject("imageName").getString("imageURL"));
                    }
                    // With imagePath null this is called with null; slots whose item threw earlier
                    // stay null in every array.
                    coverImageList[i] = Drawable.createFromPath(imagePath);
                    // The id arrives as a JSON string and is parsed to an int. A non-numeric value
                    // throws NumberFormatException, which the JSONException handler below does not
                    // catch.
                    screenIdList[i] = Integer.parseInt(jsonObject.getString("accountScreenID"));

                    screenTypeList[i] = jsonObject.getString("screenType");
                    // When "imageName" holds the string "null", this getJSONObject call throws.
                    // That item keeps its screen id and type, but its cover name stays null.
                    coverImages[i] = jsonObject.getJSONObject("imageName").getString("name");

                    desc[i] = jsonObject.getString("description");
                } catch (JSONException e)
                {
                    // A failing item leaves its remaining slots unset and the loop continues with
                    // the next item.
                    e.printStackTrace();
                }
            }

        }

        @Override
        public int getCount()
        {
            // The count includes items whose parsing failed part-way, because it is the full array
            // length.
            return coverImageList.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Position is used as both the item and its id, because the real data lives in the
            // outer arrays.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new ImageView is created on every call; convertView is not reused.
            ImageView i = new ImageView(mContext);
            // The cover is looked up locally by the name stored in coverImages, not by the file
            // path computed in the constructor.
            i.setImageDrawable(fileDownloader.getLocalBitmapDrawable(coverImages[position], context.getPackageName()));
            i.setLayoutParams(new CoverFlow.LayoutParams(getWidthForDevice(160), getHeightForDevice(160)));

            return i;
        }

        public float getScale(boolean focused, int offset)
        {
            // Scale halves with each step away from the centre: offset 0 gives 1.0, ±1 gives 0.5
            // and ±3 gives 0.125. Math.max keeps the result from going below zero.
            return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
        }
    }

}
