/*
 * Plays one internet radio stream on a screen built from a JSON config. When the network is
 * connected, onCreate reads the title, background, content text and stream link from that config,
 * ties the volume controls to the music stream, and loads the stream into a player held in a
 * static field. If that player is already playing, it is left alone. A link ending in "pls" is
 * downloaded on a background thread, and its first http line becomes the source; any other link is
 * used directly. Each source is first probed by isPlayable, then set again and prepared
 * asynchronously; the prepared listener starts playback and sets the flag the play button reads to
 * toggle pause and resume.
 */
package com.miralio.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class aveRadioBroadcastView extends AveActivity {

    /**
     * Static, so every instance of this activity shares it; onCreate checks isPlaying so that a
     * stream started by an earlier instance keeps running instead of being reloaded.
     */
    public static MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Only the prepared listener sets this to true, and the error listener sets it back to false.
     * The play button pauses or resumes only while it is true; otherwise it shows the
     * unsupported-format message.
     */
    private static boolean isPlayable = false;
    private MiraLioApplication app;
    RelativeLayout adLayout;
    public LinearLayout broadcastLayout;
    private TextView radioTitle;
    private String[] formatList = new String[]{"m3u8", "m3u", "mp4", "3gp", "m4a", "aac", "wav", "ts", "mid", "flac", "xmf", "ogg", "mp3", "pls"};
    private AudioManager audioManager = null;
    private SeekBar volumeSeekbar = null;
    private ImageButton volumeUpButton;
    private ImageButton volumeMuteButton;
    private ImageButton playButton;
    /**
     * Assigned by the playlist thread and by PlayListParser, then read by getUrls, so getUrls
     * needs a reader assigned before it runs.
     */
    private BufferedReader reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_broadcast_view);
        // Offline, none of the setup below runs, so views and listeners stay unbound and only the
        // else branch at the end executes.
        if (networkHelper.isConnected()) {
            progressView = new ProgressView(this);
            progressView.show();
            adLayout = (RelativeLayout) findViewById(R.id.video_broadcast_layout);
            this.app = (MiraLioApplication) getApplication();

            // initialize actionbar
            try {
                // jObj feeds the title, the background, the content text and the
                // radioBroadcastLink read further down.
                jObj = getJSON(context);

                setToolbarTitle(getLocalizedTitle(aveRadioBroadcastView.this, jObj.getString("title")));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            broadcastLayout = (LinearLayout) findViewById(R.id.broadcast_cover_layout);
            // With banner ads on, the cover layout gets a bottom margin of getHeightForDevice(50),
            // leaving that space below it free.
            if (MiraLioApplication.getIsBannerAdEnabled()) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) broadcastLayout.getLayoutParams();
                relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));
                broadcastLayout.setLayoutParams(relativeParams);
            }
            setLinearBackground(aveRadioBroadcastView.this, broadcastLayout, jObj);

            radioTitle = (TextView) findViewById(R.id.radio_broadcast_title);
            try {
                // The screen-view and tracker calls are made only when the stage flag is off.
                if (!Constants.MiraLio_Stage) {
                    ScreenDisplayStats(this,
                            getLocalizedTitle(aveRadioBroadcastView.this, jObj.getString("title")),
                            getClass().getSimpleName());

                    if (app.getTracker() != null) {
                        app.getTracker().sendView(getClass().getSimpleName() + " - " +
                                getLocalizedTitle(aveRadioBroadcastView.this, jObj.getString("title")));
                    }
                }
                // A JSON null read with getString comes back as the text "null", so that value is
                // hidden just like an empty string.
                if (jObj.getString("contentText").isEmpty() || jObj.getString("contentText").equals("null")) {
                    radioTitle.setVisibility(View.INVISIBLE);
                } else {
                    setRadioTitleText(aveRadioBroadcastView.this,radioTitle,jObj);
                    radioTitle.setVisibility(View.VISIBLE);
                    radioTitle.setSelected(true);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The error listener stops and resets the player back to idle, then clears isPlayable.
            // Returning false means MediaPlayer also invokes its completion listener, if one is
            // set.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    progressView.dismiss();
                    mp.stop();
                    mp.reset();
                    isPlayable = false;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_not_supporting_this_format), Toast.LENGTH_LONG).show();
                    return false;
                }
            });
            // After prepareAsync, this is the only place playback starts and the only place
            // isPlayable becomes true.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressView.dismiss();
                    mp.start();
                    isPlayable = true;
                    playButton.setImageResource(R.drawable.stream_pause_128);
                }
            });

            playButton = (ImageButton) findViewById(R.id.radio_play);
            volumeSeekbar = (SeekBar) findViewById(R.id.volume_seek_bar);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The seek bar range equals the music stream's index range, so progress maps
            // one-to-one to a volume index; a max of 15 gives positions 0 through 15.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeUpButton = (ImageButton) findViewById(R.id.volume_up);

            volumeUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag 0 sets the volume without showing the system volume UI; the seek bar is
                    // then moved to match.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    volumeSeekbar.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                }
            });

            volumeMuteButton = (ImageButton) findViewById(R.id.volume_mute);
            volumeMuteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeSeekbar.setProgress(0);
                }
            });

            // When a previous instance left the shared player playing, the spinner is dismissed
            // and the pause icon shown; the same check skips loading the stream again below.
            if (mPlayer.isPlaying()) {
                progressView.dismiss();
                playButton.setImageResource(R.drawable.stream_pause_128);
            }

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is ignored, so programmatic setProgress calls from the buttons and
                    // onKeyDown also write the volume through to the stream.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before preparation has succeeded, a tap only repeats the unsupported-format
                    // message and never touches the player.
                    if (isPlayable) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause();
                            playButton.setImageResource(R.drawable.stream_play_128);
                        } else {
                            mPlayer.start();
                            playButton.setImageResource(R.drawable.stream_pause_128);
                        }
                    } else {
                        progressView.dismiss();
                        playButton.setImageResource(R.drawable.stream_play_128);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_not_supporting_this_format), Toast.LENGTH_LONG).show();
                    }

                }
            });
            // Loading happens only when nothing is playing, so re-entering the screen never
            // interrupts a running stream.
            if (!mPlayer.isPlaying()) {
                String radio_stream_url = null;
                try {
                    radio_stream_url = jObj.getString("radioBroadcastLink");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // If the link could not be read, radio_stream_url is null and Uri.parse
                    // throws, which is handled by the catch at the end of this block.
                    Uri streamUri = Uri.parse(radio_stream_url);
                    String[] extension = radio_stream_url.split("\\.");
                    if (extension != null && extension[extension.length - 1].equals("pls")) {
                        final URL plsFileUrl = new URL(radio_stream_url.trim());
                        // The playlist is fetched and read off the UI thread; its first entry is
                        // then tried on the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    URLConnection urlConnection = plsFileUrl.openConnection();
                                    InputStream streamFromConnection = urlConnection.getInputStream();
                                    // The network read happens on this background thread; the
                                    // player is touched only inside runOnUiThread.
                                    reader = new BufferedReader(new InputStreamReader(streamFromConnection));
                                    final List<String> playList = getUrls();
                                    reader.close();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (playList != null && !playList.isEmpty()) {
                                                try {
                                                    mPlayer.stop();
                                                    mPlayer.reset();
                                                    // Only the first http entry is tried; any later
                                                    // entries are not used.
                                                    Uri url = Uri.parse(playList.get(0));
                                                    // isPlayable leaves the player reset, so the source
                                                    // has to be set again here before preparing.
                                                    boolean playable = isPlayable(url);
                                                    if (playable) {
                                                        mPlayer.setDataSource(playList.get(0));
                                                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                        mPlayer.prepareAsync();
                                                    } else {
                                                        progressView.dismiss();
                                                        mPlayer.stop();
                                                        mPlayer.reset();
                                                        playButton.setClickable(false);
                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_not_supporting_this_format), Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                                                    progressView.dismiss();
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    });
                                } catch (IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressView.dismiss();
                                            mPlayer.stop();
                                            mPlayer.reset();
                                            playButton.setClickable(false);
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else {
                        // Only a source that passed the probe is set again for real.
                        boolean playable = isPlayable(streamUri);
                        if (playable) {
                            mPlayer.stop();
                            mPlayer.reset();
                            // stop and reset above have already dereferenced mPlayer, so the null
                            // branch is never taken; all three branches set the same source.
                            if (mPlayer == null) {
                                mPlayer = new MediaPlayer();
                                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mPlayer.setDataSource(this, streamUri);
                            } else if (mPlayer.isPlaying()) {
                                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mPlayer.setDataSource(this, streamUri);
                            } else {
                                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mPlayer.setDataSource(this, streamUri);
                            }
                        } else {
                            progressView.dismiss();
                            mPlayer.stop();
                            mPlayer.reset();
                            playButton.setClickable(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
                        }
                        // This runs after either branch. In the unplayable branch the player was
                        // just reset to idle, so this call throws IllegalStateException and the
                        // catch below runs.
                        mPlayer.prepareAsync();
                    }
                } catch (Exception e) {
                    progressView.dismiss();
                    mPlayer.stop();
                    mPlayer.reset();
                    playButton.setClickable(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
                }
            }

        } else {
            // progressView and playButton may not exist on this path, since they are set only in
            // the connected branch, so both are null-checked.
            if (progressView != null) {
                progressView.dismiss();
            }
            mPlayer.stop();
            mPlayer.reset();
            if (playButton != null) {
                playButton.setClickable(false);
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the playlist URL and assigns reader without reading from it; a caller must then call
     * getUrls and close the reader. On a malformed URL or an I/O error, reader keeps its previous
     * value.
     */
    public void PlayListParser(String url) {
        URL plsFileUrl;
        try {
            plsFileUrl = new URL(url.trim());
            URLConnection urlConnection = plsFileUrl.openConnection();
            InputStream streamFromConnection = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(streamFromConnection));
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Collects every line that contains "http", in file order; a read error is logged and ends the
     * reading.
     */
    public List<String> getUrls() {
        LinkedList<String> urls = new LinkedList<>();
        String line;
        while (true) {
            try {
                line = reader.readLine();
                if (line == null)
                    break;
                String playListItem = parseLine(line);
                if (playListItem != null && !playListItem.equals("")) {
                    urls.add(playListItem);
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return urls;
    }

    // Tries the uri as a data source and resets the player afterwards.
    public boolean isPlayable(Uri uri) {
        // This stops the shared player, so any current playback ends. Success means only that
        // setDataSource accepted the uri, not that the stream can be decoded. The final reset
        // leaves the player idle with no source, so callers must set the source again.
        boolean playable = false;
        try {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(this, uri);
            mPlayer.reset();
            playable = true;
        } catch (Exception e) {
            playable = false;
        }

        return playable;
    }

    // Returns the line from its first "http" on, or an empty string if it has none.
    private String parseLine(String line) {
        String itemUrl = (line == null) ? null : line.trim();
        if (itemUrl != null && itemUrl.indexOf("http") < 0)
            itemUrl = "";
        else if (itemUrl != null) {
            itemUrl = itemUrl.substring(itemUrl.indexOf("http"));
        }
        return itemUrl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys are consumed here and move the seek bar by one step; its listener
        // applies the new volume. SeekBar clamps progress to 0..max, so pressing down at 0 stays
        // at 0.
        boolean isKeyHandled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeSeekbar = (SeekBar) findViewById(R.id.volume_seek_bar);
            int index = volumeSeekbar.getProgress();
            volumeSeekbar.setProgress(index + 1);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeSeekbar = (SeekBar) findViewById(R.id.volume_seek_bar);
            int index = volumeSeekbar.getProgress();
            volumeSeekbar.setProgress(index - 1);
        } else {
            // Every other key goes to the default handling, and its result is returned.
            isKeyHandled = super.onKeyDown(keyCode, event);
        }
        return isKeyHandled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adLayout is set only in the connected branch of onCreate, so no banner is added offline.
        // When connected, a banner is added on every resume.
        if (adLayout != null) {
            addBannerAd(context, adLayout);
        }
    }

    /**
     * Binds the top toolbar and sets its title from jObj, so jObj must already be loaded; a
     * missing "title" key is only logged.
     */
    public void setToolbarContext() {
        try {
            setToolbar((Toolbar) findViewById(R.id.toolbar_top));
            getSupportActionBar().setTitle(getLocalizedTitle(aveRadioBroadcastView.this, jObj.getString("title")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
