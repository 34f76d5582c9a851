/*
 * Shows a list of audio tracks described by a JSON screen object passed in the intent, and plays
 * the chosen track through one static MediaPlayer that every instance of the activity shares.
 * onCreate parses the "jObj" extra into parallel title and URL arrays, binds them to a
 * RecyclerView, and wires the row clicks and the play, previous and next buttons. Most of these
 * paths build and prepare a new MediaPlayer on the single-thread trackLoader, then on the UI
 * thread release the old shared player, swap in the new one and call playerStart, which toggles
 * between start and pause and records the result in mediaPlayerState. A scheduled executor posts a
 * message to monitorHandler every 500 ms, and mediaPlayerMonitor then refreshes the seek bar and
 * the time labels while a track plays. selectedItem is the index into both arrays and is read and
 * written by the button handlers, the loader tasks and playerStart alike.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.adapters.MP3ListAdapter;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;
import com.miralio.views.ItemClickSupport;
import com.miralio.views.ScrollingTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses members that are not declared here, such as context, setToolbarTitle, setRelativeBackground
 * and addBannerAd, so they come from AveActivity.
 */
public class aveMP3View extends AveActivity {

    /**
     * Each table item is read with these keys, and the same keys name the entries in the maps
     * handed to MP3ListAdapter.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_FILE_URL = "fileURL";

    public JSONArray jsonArray = null;
    /**
     * Static, so each onCreate overwrites it for every instance; it also passes the whole screen
     * object to the adapter.
     */
    public static JSONObject jObj = null;

    /**
     * Both labels are written by mediaPlayerMonitor as mm:ss; they show "--:--" only when mPlayer
     * is null.
     */
    public TextView timeTotal = null;
    public TextView timePosition = null;

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;

    private ScrollingTextView nowPlaying = null;

    /**
     * Filled in tableItems order, so one index gives a track's URL in mp3FileUrlList and its title
     * in mp3TitleList; list positions and selectedItem index both arrays.
     */
    public String[] mp3FileUrlList;
    public String[] mp3TitleList;
    public String[] screenTypeList;
    public int[] screenIdList;

    public Animation animLeftSlide;
    public Animation.AnimationListener animationSlideOutRightListener;
    /**
     * -1 means no track chosen yet; the play, previous and next handlers treat any negative value
     * as "start from item 0".
     */
    public int selectedItem = -1;

    public ProgressView progressView;
    public SeekBar seekBar;
    private RecyclerView list;
    private MiraLioApplication app;
    private MP3ListAdapter adapter;
    public ImageButton playButton, pauseButton;
    public ImageButton backwardButton;
    public ImageButton forwardButton;

    /**
     * Static, so it outlives a single activity instance, and a track started from an earlier
     * screen may still be playing when onCreate runs. Loading a track replaces this reference with
     * a freshly prepared player and releases the old one on the UI thread.
     */
    public static MediaPlayer mPlayer = new MediaPlayer();

    /**
     * Loads tracks one after another, so a later choice replaces the shared player after an
     * earlier one.
     */
    private static final ExecutorService trackLoader = Executors.newSingleThreadExecutor();

    /** Sends the monitor ticks; shut down when the activity is destroyed. */
    private ScheduledExecutorService myScheduledExecutorService;

    private NetworkHelper networkHelper = new NetworkHelper(this);

    public JSONParser jParser = new JSONParser();

    /**
     * Becomes true only when tableItems has at least one entry; the play, previous and next
     * handlers show the empty_mp3_list toast and return while it is false.
     */
    public boolean hasItem = false;

    /**
     * Stays null when there is no connection or when parsing fails before the layout lookup;
     * onResume adds the banner only when it is set.
     */
    private RelativeLayout mp3Layout;


    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Preferences are opened before super.onCreate, so they exist even if anything later in
        // this method throws.
        mPreferences = getSharedPreferences("MiraLio_Preferences",
                MODE_PRIVATE);
        editor = mPreferences.edit();

        super.onCreate(savedInstanceState);
        // The progress view is created and dismissed at once, so it starts hidden and is shown
        // only while a track is being prepared.
        progressView = new ProgressView(this);
        setContentView(R.layout.mp3_list);
        progressView.dismiss();
        mp3Layout = null;
        // Get views
        RelativeLayout mp3AdLayout = (RelativeLayout) findViewById(R.id.mp3_ad_layout);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        timeTotal = (TextView) findViewById(R.id.mp3_total_time_text);
        timePosition = (TextView) findViewById(R.id.mp3_timer_text);
        playButton = (ImageButton) findViewById(R.id.button_play);
        backwardButton = (ImageButton) findViewById(R.id.button_previous);
        forwardButton = (ImageButton) findViewById(R.id.button_forward);

        // This slide plays on the now-playing text each time playerStart shows a new title.
        animLeftSlide = AnimationUtils.loadAnimation(aveMP3View.this,
                R.anim.right_to_left);
        animLeftSlide.setAnimationListener(animationSlideOutRightListener);

        app = (MiraLioApplication) getApplication();
        final ArrayList<HashMap<String, String>> mp3List = new ArrayList<>();

        // The list, buttons and seek bar are wired only when the device is online; offline, the
        // screen just shows a toast and the buttons keep no listeners.
        if (networkHelper.isConnected()) {

            try {
                // The extra carries the screen as JSON text. If any step in this try throws, the
                // rest of it is skipped, the message is logged, and the list is still built from
                // whatever entries mp3List holds by then.
                String extra = getIntent().getStringExtra("jObj");
                jObj = new JSONObject(extra);
                setToolbarTitle(getLocalizedTitle(this, jObj.getString(KEY_TITLE)));
                mp3Layout = (RelativeLayout) findViewById(R.id.mp3_layout);
                // Stage builds get a refresh button on the layout; other builds instead record
                // screen stats and, when a tracker exists, a view named after the class and the
                // localized title.
                if (Constants.MiraLio_Stage) {
                    setRelativeLayoutRefreshButton(context, mp3Layout, getIntent(), this);
                } else {
                    ScreenDisplayStats(this, getLocalizedTitle(this, jObj.getString("title")), this.getClass().getSimpleName());
                    if (app.getTracker() != null)
                        app.getTracker().sendView(this.getClass().getSimpleName() + " - " + getLocalizedTitle(this, jObj.getString("title")));

                }

                // With banner ads on, a bottom margin sized through getHeightForDevice keeps the
                // list from being hidden under the banner.
                if (MiraLioApplication.getIsBannerAdEnabled()) {
                    // Leave room for the banner ad below the layout
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mp3AdLayout
                            .getLayoutParams();
                    relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));
                    // registers the layout with the new set of margins
                    mp3AdLayout.setLayoutParams(relativeParams);
                }

                setRelativeBackground(aveMP3View.this, mp3Layout, jObj);

                if (aveMP3View.this.selectedItem > 0) {
                    nowPlaying = (ScrollingTextView) findViewById(R.id.mp3_play_text);
                    nowPlaying.setText(getResources().getString(R.string.now_playing) + mp3TitleList[aveMP3View.this.selectedItem]);
                    nowPlaying.setSelected(true);
                }

                RelativeLayout mp3CoverLayout = (RelativeLayout) findViewById(R.id.mp3_cover_layout);

                // The cover block gets a fixed height scaled by getHeightForDevice; requestLayout
                // makes the new height take effect.
                mp3CoverLayout.getLayoutParams().height = getHeightForDevice(150);
                mp3CoverLayout.requestLayout();

                // Because mPlayer is static, a track left playing by an earlier instance keeps
                // going, so the button starts out showing the pause icon.
                if (mPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.pause);

                }

                // The highlighter returns false from onTouch, so the click listener set later
                // still receives the tap.
                playButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(playButton));

                ImageView imgView = (ImageView) findViewById(R.id.mp3_img);

                // org.json's getString turns a JSON null into the text "null", which is why the
                // check compares with that string instead of testing for null.
                if (!jObj.getString("mainImageName").equals("null")) {
                    setMainImage(aveMP3View.this, imgView, jObj);
                    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgView.setVisibility(View.VISIBLE);
                } else {
                    imgView.setVisibility(View.GONE);

                }


                TextView textView = (TextView) findViewById(R.id.mp3_text);

                // An empty contentText hides the text view entirely rather than leaving a blank
                // gap.
                if (!jObj.getString("contentText").isEmpty()) {
                    setMainTextView(aveMP3View.this, textView, jObj);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }

                // getJSONArray throws if tableItems is missing, which ends the try with an empty
                // track list and hasItem still false.
                jsonArray = jObj.getJSONArray("tableItems");

                if (jsonArray.length() > 0)
                    hasItem = true;

                // Both arrays are sized to the item count before the loop, so a failure partway
                // through leaves later slots null.
                mp3TitleList = new String[jsonArray.length()];
                mp3FileUrlList = new String[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject cn = jsonArray.getJSONObject(i);

                    // Storing each json item values in variable
                    mp3TitleList[i] = cn.getString(KEY_TITLE);

                    mp3FileUrlList[i] = cn.getString(KEY_FILE_URL);

                    // The title is read again here only to fill the adapter map; it equals
                    // mp3TitleList[i].
                    String title = cn.getString(KEY_TITLE);

                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<>();

                    // adding each child node to HashMap key => value
                    map.put(KEY_TITLE, title);
                    // Each map holds one row's title and URL; the adapter renders rows from this
                    // list.
                    map.put(KEY_FILE_URL, mp3FileUrlList[i]);

                    // adding HashList to ArrayList
                    mp3List.add(map);

                }

            } catch (Exception e) {
                // Any parse or lookup error lands here and is only logged; the code after the
                // catch still runs.
                Log.d("aveMainListView", e.getLocalizedMessage());
            }

            list = (RecyclerView) findViewById(R.id.mp3_list);

            // The adapter gets the row maps, the screen JSON and this activity; its rows match the
            // array indexes used by the click handler.
            adapter = new MP3ListAdapter(aveMP3View.this, mp3List, jObj, this);
            list.setAdapter(adapter);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            list.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(list.getContext(),
                    layoutManager.getOrientation());

            // Uses the older getDrawable, which is why the method carries the deprecation
            // suppression.
            Drawable drawable = getResources().getDrawable(R.drawable.line_drawer);
            dividerItemDecoration.setDrawable(drawable);
            list.addItemDecoration(dividerItemDecoration);
            list.setVisibility(View.VISIBLE);


            // Tapping a row loads and plays that row's track, replacing whatever the shared player
            // holds.
            ItemClickSupport.addTo(list)
                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, final int position, View v) {

                            // Setting Idle makes playerStart rewrite the now-playing text for the
                            // new track instead of treating it as a resume.
                            aveMP3View.this.mediaPlayerState = MP_State.Idle;

                            // A row with a null URL is disabled instead of showing the progress
                            // spinner; with a URL the spinner can be dismissed by touching outside
                            // it.
                            if (aveMP3View.this.mp3FileUrlList[position] != null) {
                                progressView.show();
                                progressView.getProgressDialog().setCanceledOnTouchOutside(true);
                            } else
                                v.setEnabled(false);

                            // The Thread object is only used as a Runnable: trackLoader runs its
                            // run method on its own worker thread and never calls start on it.
                            Thread myThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // position is a final copy of the tapped row, so this task
                                        // loads that row even if selectedItem changes before it
                                        // runs.
                                        String fileUrl = mp3FileUrlList[position];

                                        if (mPlayer == null) {

                                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                            mPlayer.setDataSource(fileUrl);

                                            mPlayer.setLooping(false);

                                            mPlayer.prepare();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    aveMP3View.this.selectedItem = position;
                                                    playerStart();
                                                }
                                            });

                                            seekBar.setMax(mPlayer.getDuration());

                                        } else if (mPlayer.isPlaying()) {
                                            mPlayer.stop();

                                            // A fresh MediaPlayer is built and prepared for every new
                                            // track; on the UI thread it then takes the place of the
                                            // shared player, which is released.
                                            final MediaPlayer player = new MediaPlayer();

                                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                            player.setDataSource(fileUrl);

                                            player.setLooping(false);

                                            player.prepare();
                                            // The release and swap happen on the UI thread, the
                                            // same thread where the monitor ticks and the button
                                            // handlers use mPlayer, so none of them sees a
                                            // released player partway through.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPlayer.release();
                                                    mPlayer = player;
                                                    // Idle is set again at swap time, so playerStart
                                                    // writes the new title even if a button changed the
                                                    // state while this track was loading.
                                                    aveMP3View.this.mediaPlayerState = MP_State.Idle;
                                                    aveMP3View.this.selectedItem = position;
                                                    playerStart();
                                                }
                                            });

                                            // This runs on the loader thread right after the swap
                                            // is posted; mediaPlayerMonitor sets the max again on
                                            // every tick while the track plays.
                                            seekBar.setMax(player.getDuration());

                                        } else {
                                            final MediaPlayer player = new MediaPlayer();

                                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                            player.setDataSource(fileUrl);

                                            player.setLooping(false);

                                            player.prepare();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPlayer.release();
                                                    mPlayer = player;
                                                    aveMP3View.this.mediaPlayerState = MP_State.Idle;
                                                    aveMP3View.this.selectedItem = position;
                                                    playerStart();
                                                }
                                            });

                                            seekBar.setMax(player.getDuration());

                                        }

                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        progressView.dismiss();

                                    }

                                }
                            };

                            // trackLoader has a single thread, so loads run in the order of the
                            // taps and a later choice always swaps in after an earlier one.
                            trackLoader.execute(myThread);

                        }
                    });
            // With a track selected, the button toggles play and pause; before the first selection
            // it loads item 0.
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    if (!hasItem) {
                        Toast.makeText(context, context.getResources().getString(R.string.empty_mp3_list), Toast.LENGTH_LONG).show();
                        return;

                    }

                    // Toggle playback when an item is already selected
                    if (selectedItem >= 0) {

                        // playerStart pauses the shared player if it is playing and starts it
                        // otherwise.
                        playerStart();
                    } else {
                        // The first press selects item 0, which also takes the handler down this
                        // path only once.
                        aveMP3View.this.selectedItem = 0;
                        if (aveMP3View.this.mp3FileUrlList[aveMP3View.this.selectedItem] != null) {
                            progressView.show();
                            progressView.setCancelableOnCancel();
                        } else
                            v.setEnabled(false);


                        Thread myThread = new Thread() {

                            @Override
                            public void run() {
                                try {
                                    // This reads the selectedItem field when the task runs, not
                                    // when it was queued.
                                    String fileUrl = mp3FileUrlList[selectedItem];

                                    if (mPlayer == null) {

                                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        mPlayer = new MediaPlayer();

                                        mPlayer.setDataSource(fileUrl);

                                        mPlayer.setLooping(false);

                                        mPlayer.prepare();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(mPlayer.getDuration());

                                    } else if (mPlayer.isPlaying()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(mPlayer.getDuration());
                                    } else {
                                        final MediaPlayer player = new MediaPlayer();

                                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        player.setDataSource(fileUrl);

                                        player.setLooping(false);

                                        player.prepare();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPlayer.release();
                                                mPlayer = player;
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(player.getDuration());
                                    }

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    progressView.dismiss();

                                }

                            }
                        };

                        trackLoader.execute(myThread);

                    }

                }
            });

            // Goes to the previous track, wrapping from the first to the last.
            backwardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!hasItem) {
                        Toast.makeText(context, context.getResources().getString(R.string.empty_mp3_list), Toast.LENGTH_LONG).show();
                        return;

                    }


                    // A valid selection is required; the index check keeps the array lookups below
                    // in range.
                    if (mPlayer != null && selectedItem >= 0 && selectedItem < mp3TitleList.length) {

                        // The index moves back only while a track is playing; when paused or
                        // stopped, the same item is reloaded from the start. For example, with 3
                        // tracks and item 0 playing, selectedItem becomes 2; with item 2 playing,
                        // it becomes 1.
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();

                            // Stopped is not Paused or Started, so playerStart writes the new
                            // title once the loaded track starts.
                            mediaPlayerState = MP_State.Stopped;

                            if (selectedItem == 0) {
                                selectedItem = mp3TitleList.length - 1; // Go for
                                // last
                                // item
                                // in
                                // list
                            } else {
                                selectedItem--;
                            }
                        }


                        if (aveMP3View.this.mp3FileUrlList[aveMP3View.this.selectedItem] != null) {
                            progressView.show();
                            progressView.setCancelableOnCancel();
                        } else
                            v.setEnabled(false);

                        Thread myThread = new Thread() {

                            @Override
                            public void run() {
                                try {
                                    // Read at run time, so this is the index after the step above.
                                    String fileUrl = mp3FileUrlList[selectedItem];

                                    if (mPlayer == null) {

                                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        mPlayer.setDataSource(fileUrl);

                                        mPlayer.setLooping(false);

                                        mPlayer.prepare();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(mPlayer.getDuration());

                                    } else if (mPlayer.isPlaying()) {
                                        mPlayer.stop();

                                        final MediaPlayer player = new MediaPlayer();

                                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        player.setDataSource(fileUrl);

                                        player.setLooping(false);

                                        player.prepare();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPlayer.release();
                                                mPlayer = player;
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(player.getDuration());
                                    } else {
                                        final MediaPlayer player = new MediaPlayer();

                                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        player.setDataSource(fileUrl);

                                        player.setLooping(false);

                                        player.prepare();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPlayer.release();
                                                mPlayer = player;
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(player.getDuration());
                                    }

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    progressView.dismiss();

                                }

                            }
                        };

                        trackLoader.execute(myThread);
                    } else if (mPlayer != null && selectedItem < 0) {
                        aveMP3View.this.selectedItem = 0;
                        if (aveMP3View.this.mp3FileUrlList[aveMP3View.this.selectedItem] != null) {
                            progressView.show();
                            progressView.setCancelableOnCancel();
                        } else
                            v.setEnabled(false);

                        Thread myThread = new Thread() {

                            @Override
                            public void run() {
                                try {
                                    String fileUrl = mp3FileUrlList[selectedItem];

                                    // A track still playing from an earlier instance is paused
                                    // through playerStart instead of being replaced.
                                    if (mPlayer.isPlaying()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(mPlayer.getDuration());
                                    } else {
                                        final MediaPlayer player = new MediaPlayer();

                                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        player.setDataSource(fileUrl);

                                        player.setLooping(false);

                                        player.prepare();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPlayer.release();
                                                mPlayer = player;
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(player.getDuration());
                                    }

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    progressView.dismiss();

                                }

                            }
                        };

                        trackLoader.execute(myThread);
                    } else {
                        playerStart();
                    }

                }
            });

            // Goes to the next track, wrapping from the last to the first; otherwise this mirrors
            // the previous button.
            forwardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!hasItem) {
                        Toast.makeText(context, context.getResources().getString(R.string.empty_mp3_list), Toast.LENGTH_LONG).show();
                        return;

                    }
                    if (mPlayer != null && selectedItem >= 0 && selectedItem < mp3TitleList.length) {

                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();

                            mediaPlayerState = MP_State.Stopped;

                            // With 3 tracks and item 2 playing, selectedItem wraps to 0; with item
                            // 0 playing, it becomes 1.
                            if (selectedItem == mp3TitleList.length - 1) {
                                selectedItem = 0; // Go for first item in list
                            } else {
                                selectedItem++;
                            }
                        }


                        // A null URL disables the button instead of showing the spinner.
                        if (aveMP3View.this.mp3FileUrlList[selectedItem] != null) {
                            progressView.show();
                            progressView.setCancelableOnCancel();
                        } else
                            v.setEnabled(false);


                        Thread myThread = new Thread() {

                            @Override
                            public void run() {

                                try {
                                    // Read at run time, so this is the index after the step above.
                                    String fileUrl = mp3FileUrlList[selectedItem];

                                    if (mPlayer == null) {

                                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        mPlayer.setDataSource(fileUrl);

                                        mPlayer.setLooping(false);

                                        mPlayer.prepare();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(mPlayer.getDuration());

                                    } else if (mPlayer.isPlaying()) {
                                        mPlayer.stop();

                                        final MediaPlayer player = new MediaPlayer();

                                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        player.setDataSource(fileUrl);

                                        player.setLooping(false);

                                        player.prepare();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPlayer.release();
                                                mPlayer = player;
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(player.getDuration());
                                    } else {
                                        final MediaPlayer player = new MediaPlayer();

                                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        player.setDataSource(fileUrl);

                                        player.setLooping(false);

                                        player.prepare();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPlayer.release();
                                                mPlayer = player;
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(player.getDuration());
                                    }

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    progressView.dismiss();

                                }

                            }
                        };

                        trackLoader.execute(myThread);
                    } else if (mPlayer != null && selectedItem < 0) {
                        aveMP3View.this.selectedItem = 0;
                        if (aveMP3View.this.mp3FileUrlList[aveMP3View.this.selectedItem] != null) {
                            progressView.show();
                            progressView.setCancelableOnCancel();
                        } else
                            v.setEnabled(false);


                        Thread myThread = new Thread() {

                            @Override
                            public void run() {
                                try {
                                    String fileUrl = mp3FileUrlList[selectedItem];

                                    // A player still playing from an earlier instance is toggled
                                    // to paused rather than replaced.
                                    if (mPlayer.isPlaying()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(mPlayer.getDuration());
                                    } else {
                                        final MediaPlayer player = new MediaPlayer();

                                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                        player.setDataSource(fileUrl);

                                        player.setLooping(false);

                                        player.prepare();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPlayer.release();
                                                mPlayer = player;
                                                playerStart();
                                            }
                                        });

                                        seekBar.setMax(player.getDuration());
                                    }

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {

                                    progressView.dismiss();

                                }

                            }
                        };

                        trackLoader.execute(myThread);
                    } else {
                        playerStart();
                    }


                }
            });

            // On every touch event the player seeks to the bar's current progress, which is in
            // milliseconds because the max is set to the duration. Returning false lets the
            // SeekBar handle the drag itself.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    SeekBar s = (SeekBar) v;
                    mPlayer.seekTo(s.getProgress());
                    return false;
                }
            });

        } else {
            // Offline, only this toast appears; the periodic monitor below is still scheduled.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();

        }

        // Slide Right
        animationSlideOutRightListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                nowPlaying.startAnimation(animLeftSlide);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                nowPlaying.startAnimation(animLeftSlide);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };


        // Uses one thread; the ticks start after 500 ms and then come 500 ms after each previous
        // run ends.
        myScheduledExecutorService = Executors.newScheduledThreadPool(1);

        // Refresh the timer and seek bar every half second
        myScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                // Only posts a message, so mediaPlayerMonitor runs on the thread that owns
                // monitorHandler, not on the executor thread, and may touch views.
                monitorHandler.sendMessage(monitorHandler.obtainMessage());

            }
        }, 500, 500, TimeUnit.MILLISECONDS);

    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so it is
     * bound to the main looper.
     */
    Handler monitorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            mediaPlayerMonitor();
        }
    };


    /**
     * Dims an image button while a finger is down on it.
     */
    public class ButtonHighlighterOnTouchListener implements
            View.OnTouchListener {

        final ImageButton imageButton;

        public ButtonHighlighterOnTouchListener(ImageButton imageButton_) {
            imageButton = imageButton_;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Draws a light gray filter at alpha 155 of 255 while pressed; alpha 0 on release
                // removes it.
                imageButton.setColorFilter(Color.argb(155, 185, 185, 185));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                imageButton.setColorFilter(Color.argb(0, 185, 185, 185));
            }

            // Returns false so the normal press and click handling still runs.
            return false;
        }
    }

    /**
     * Of these values, this file only ever assigns Idle, Started, Paused and Stopped.
     */
    enum MP_State {
        Idle, Initialized, Prepared, Started, Paused, Stopped, PlaybackCompleted, End, Error, Preparing;
    }


    /**
     * Null in each new instance; it only decides whether playerStart refreshes the now-playing
     * text, while the choice to play or pause comes from isPlaying.
     */
    MP_State mediaPlayerState;

    /**
     * Toggles the shared player and keeps the play button icon and the now-playing text in step
     * with it.
     */
    private void playerStart() {
        if (mPlayer != null && selectedItem >= 0) {
            // The title is rewritten unless the state is Paused or Started, so resuming from a
            // pause keeps the text, while a new track (Idle, Stopped or null) shows its own title.
            // For example, a row click sets Idle, and the text becomes now_playing followed by
            // that row's title.
            if ((mediaPlayerState != MP_State.Paused)
                    && (mediaPlayerState != MP_State.Started)) {

                nowPlaying = (ScrollingTextView) findViewById(R.id.mp3_play_text);

                nowPlaying.setText(getResources().getString(R.string.now_playing) + mp3TitleList[selectedItem]);

                nowPlaying.setSelected(true);
                nowPlaying.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                nowPlaying.setSingleLine(true);

                // Focus and the selected flag let the single-line marquee scroll long titles, and
                // the slide animates the new text in.
                nowPlaying.requestFocus();
                nowPlaying.startAnimation(animLeftSlide);
            }

            // A player that is playing gets paused; any other player gets started, so one call
            // pauses and the next call resumes.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();

                mediaPlayerState = MP_State.Paused;

                nowPlaying.setSelected(true);
                playButton.setImageResource(R.drawable.play);

            } else {
                mPlayer.start();

                mediaPlayerState = MP_State.Started;

                playButton.setImageResource(R.drawable.pause);
            }

        } else {
            // Reached when there is no player or no selection yet.
            Toast.makeText(this, getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread every 500 ms, driven by the scheduled executor through
     * monitorHandler.
     */
    private void mediaPlayerMonitor() {

        if (mPlayer == null) {

            timeTotal.setText("--:--");
            timePosition.setText("--:--");

        } else {

            // Nothing changes while paused or stopped, so the labels and bar keep their last
            // values.
            if (mPlayer.isPlaying()) {
                if (nowPlaying != null) {
                    // Clears the selected flag that playerStart sets, once the track is actually
                    // playing.
                    nowPlaying.setSelected(false);
                }

                int mediaDuration = mPlayer.getDuration();

                int mediaPosition = mPlayer.getCurrentPosition();

                // The max is set on every tick, so it follows a player swapped in since the last
                // tick.
                seekBar.setMax(mediaDuration);
                seekBar.setProgress(mediaPosition);

                // Hours are dropped. For example, 3723500 ms gives 3723500 % 3600000 = 123500,
                // then 123500 / 60000 = 2 minutes and 123500 % 60000 / 1000 = 3 seconds, shown as
                // "02:03".
                int durationMint = (mediaDuration % (1000 * 60 * 60)) / (1000 * 60);
                int durationSec = ((mediaDuration % (1000 * 60 * 60)) % (1000 * 60) / 1000);

                int currentMint = (mediaPosition % (1000 * 60 * 60)) / (1000 * 60);
                int currentSec = ((mediaPosition % (1000 * 60 * 60)) % (1000 * 60) / 1000);

                // %02d pads each field to two digits, so 2 minutes 3 seconds shows as "02:03".
                timePosition.setText(String.format("%02d:%02d", currentMint, currentSec));

                timeTotal.setText(String.format("%02d:%02d", durationMint, durationSec));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds the banner on every resume, but only after onCreate has found the layout.
        if (mp3Layout != null)
            addBannerAd(context, mp3Layout);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow stops the ticks so the handler no longer drives mediaPlayerMonitor for this
        // instance; the static player and trackLoader are not touched here.
        myScheduledExecutorService.shutdownNow();
        super.onDestroy();
    }
}
