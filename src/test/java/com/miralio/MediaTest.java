/*
 * Robolectric tests for the media screens: the MP3 playlist, radio stream, TV stream with its
 * full-screen player, and the YouTube video list. Each screen is opened the way a menu opens it.
 * Its JSON comes from JSONParser after StandIn.server() is called and is passed as the "jObj"
 * extra, and the fragments get it as a "jObj" argument. A link only plays once media() has
 * registered it with ShadowMediaPlayer, so a stream that was never registered stands for one the
 * device cannot open. The screens load on background threads, so waitFor and playing poll with
 * real sleeps, idling the main looper between checks. The static players are replaced before each
 * test, and the tab-menu flag is cleared after each test.
 */
package com.miralio;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.miralio.activities.AveActivity;
import com.miralio.activities.VideoActivity;
import com.miralio.activities.aveFullScreenVideo;
import com.miralio.activities.aveMP3View;
import com.miralio.activities.aveRadioBroadcastView;
import com.miralio.activities.aveTvBroadcastView;
import com.miralio.activities.aveYoutubeView;
import com.miralio.fragments.aveTVBroadcastViewFragment;
import com.miralio.fragments.aveYoutubeViewFragment;
import com.miralio.helpers.JSONParser;
import com.miralio.preview.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** The screens keep their player in a static field: each test starts with a fresh one. */
    @Before
    public void freshPlayers() {
        // Without this, a player released or left playing by an earlier test would carry over into
        // the next one.
        aveMP3View.mPlayer = new MediaPlayer();
        aveRadioBroadcastView.mPlayer = new MediaPlayer();
    }

    @After
    public void noTabMenu() {
        ((MiraLioApplication) RuntimeEnvironment.getApplication()).setIsTabMenu(null, false);
    }

    @Test
    public void mp3PlayPauseForwardAndBackWrapAround() throws Exception {
        JSONObject jObj = screen("201");
        String[] tracks = tracks(jObj);
        // Gives the third track a title containing a web address, so the row binding below can be
        // checked for a link.
        jObj.getJSONArray("tableItems").getJSONObject(2).put("title", "Evening tune, words at www.example.com/words");
        aveMP3View mp3 = open(aveMP3View.class, jObj, "201");
        RecyclerView list = mp3.findViewById(R.id.mp3_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Morning tune", text(list.getChildAt(0), R.id.content_list_title));
        assertEquals("Afternoon tune", text(list.getChildAt(1), R.id.content_list_title));
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 2); // a new row's first binding makes the web address a link
        // One URL span on the bound title shows that the address became a link.
        assertEquals(1, ((TextView) row.itemView.findViewById(R.id.content_list_title)).getUrls().length);
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.mp3_img).getVisibility());
        assertNotNull(((ImageView) mp3.findViewById(R.id.mp3_img)).getDrawable());
        assertEquals("Songs of the month", text(mp3, R.id.mp3_text));

        View play = mp3.findViewById(R.id.button_play);
        play.performClick();
        playing(tracks[0]);
        assertEquals("Now playing: Morning tune", text(mp3, R.id.mp3_play_text));
        // On the same player, the second click pauses and the third resumes.
        play.performClick();
        assertFalse(aveMP3View.mPlayer.isPlaying());
        play.performClick();
        assertTrue(aveMP3View.mPlayer.isPlaying());

        View forward = mp3.findViewById(R.id.button_forward);
        View back = mp3.findViewById(R.id.button_previous);
        // Keeps the first player so the test can check that it is released once the next track
        // replaces it.
        MediaPlayer first = aveMP3View.mPlayer;
        forward.performClick();
        playing(tracks[1]);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // the replaced player is released
        // Wrap-around traced: forward moves 0 to 1, back moves 1 to 0, back from 0 moves to the
        // last index 2, and forward from 2 returns to 0.
        back.performClick();
        playing(tracks[0]);
        back.performClick();
        playing(tracks[2]);
        forward.performClick();
        playing(tracks[0]);
    }

    @Test
    public void mp3RowTapPlaysThatTrackAndTheSeekBarAndTimesFollowIt() throws Exception {
        JSONObject jObj = screen("201");
        String[] tracks = tracks(jObj);
        // Built here rather than with open() because the test needs the controller to pause, stop
        // and destroy the screen later.
        ActivityController<aveMP3View> screen = Robolectric.buildActivity(aveMP3View.class,
                new Intent(RuntimeEnvironment.getApplication(), aveMP3View.class).putExtra("jObj", jObj.toString())).setup();
        aveMP3View mp3 = screen.get();
        // Two quick taps, the first track slower to load: the second tap's track plays.
        final boolean[] slowed = {false};
        // The listener runs on each player creation. Only the first creation off the main thread
        // sleeps 300 ms, so the first tap's track finishes loading after the second tap's track.
        // The assertion on slowed further down proves that this path ran.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            if (!Looper.getMainLooper().isCurrentThread() && !slowed[0]) {
                slowed[0] = true;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        ((RecyclerView) mp3.findViewById(R.id.mp3_list)).getChildAt(0).performClick();
        ((RecyclerView) mp3.findViewById(R.id.mp3_list)).getChildAt(1).performClick();
        playing(tracks[1]);
        assertEquals("Now playing: Afternoon tune", text(mp3, R.id.mp3_play_text));

        // Advancing the looper clock by 65 s moves the playing shadow player's position to about
        // 65000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        Thread.sleep(600); // the screen's monitor ticks every half second
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = mp3.findViewById(R.id.seek_bar);
        int position = seekBar.getProgress();
        assertEquals(180000, seekBar.getMax());
        // The seek bar must have caught up to at least 65000 ms and lag the player by less than
        // 100 ms.
        assertTrue(position >= 65000 && aveMP3View.mPlayer.getCurrentPosition() - position < 100);
        // Worked example: 65000 ms gives 65000/60000 = 1 minute and 65000/1000 % 60 = 5 seconds,
        // so "01:05".
        assertEquals(String.format("%02d:%02d", position / 60000, position / 1000 % 60),
                text(mp3, R.id.mp3_timer_text));
        // The registered duration of 180000 ms formats as "03:00".
        assertEquals("03:00", text(mp3, R.id.mp3_total_time_text));
        assertEquals(DataSource.toDataSource(tracks[1]), shadowOf(aveMP3View.mPlayer).getDataSource());
        assertTrue(slowed[0]);

        screen.pause().stop().destroy(); // the seek bar stops following the player
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes a reading after any tick already in flight, then advances 10 s. An unchanged
        // progress shows the screen no longer updates the seek bar.
        position = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, seekBar.getProgress());
    }

    @Test
    public void mp3EmptyListSaysSo() throws Exception {
        // An empty tableItems array and a JSON object with no keys must both lead to the same
        // empty-playlist toast.
        aveMP3View mp3 = open(aveMP3View.class, screen("201").put("tableItems", new JSONArray()), "201");
        mp3.findViewById(R.id.button_play).performClick();
        assertEquals("The playlist is empty", ShadowToast.getTextOfLatestToast());
        mp3 = open(aveMP3View.class, new JSONObject(), "201"); // a screen without its settings
        mp3.findViewById(R.id.button_play).performClick();
        assertEquals("The playlist is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mp3OfflineFollowsTheTrackStillPlaying() throws Exception {
        JSONObject jObj = screen("201");
        String track = tracks(jObj)[0];
        // A track is already playing before the screen opens, and the device goes offline. The
        // screen warns about the connection but still shows the playing track's duration.
        aveMP3View.mPlayer.setDataSource(track);
        aveMP3View.mPlayer.prepare();
        aveMP3View.mPlayer.start();
        offline();
        aveMP3View mp3 = open(aveMP3View.class, jObj, "201");
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        Thread.sleep(600); // the screen's monitor ticks every half second
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03:00", text(mp3, R.id.mp3_total_time_text));
    }

    @Test
    public void radioPlaysThePlaylistsFirstEntryTogglesAndSetsTheVolume() throws Exception {
        String first = StandIn.server().text("{server}/radio/live.wav");
        // Registers the link so the shadow player can prepare it.
        media(first);
        JSONObject jObj = screen("204");
        ProxySelector platform = ProxySelector.getDefault();
        // The selector throws NetworkOnMainThreadException for any lookup made on the main thread,
        // so the test fails if the screen fetches its stream on the UI thread. The platform
        // selector is restored in the finally block.
        ProxySelector.setDefault(new ProxySelector() { // as on a device: no network on the UI thread
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return platform.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        aveRadioBroadcastView radio;
        try {
            radio = open(aveRadioBroadcastView.class, jObj, "204");
            waitFor(() -> aveRadioBroadcastView.mPlayer.isPlaying());
        } finally {
            ProxySelector.setDefault(platform);
        }
        MediaPlayer player = aveRadioBroadcastView.mPlayer;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(first), shadowOf(player).getDataSource());

        View play = radio.findViewById(R.id.radio_play);
        play.performClick();
        assertFalse(player.isPlaying());
        play.performClick();
        assertTrue(player.isPlaying());

        AudioManager audio = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
        radio.findViewById(R.id.volume_mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        radio.findViewById(R.id.volume_up).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) radio.findViewById(R.id.volume_seek_bar)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void radioPlaysADirectLink() throws Exception {
        String link = StandIn.server().text("{server}/radio/live.wav");
        media(link);
        // A direct link is expected to be playing as soon as open() returns, with no wait for a
        // loading thread.
        open(aveRadioBroadcastView.class, screen("204").put("radioBroadcastLink", link), "204");
        assertTrue(aveRadioBroadcastView.mPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(link), shadowOf(aveRadioBroadcastView.mPlayer).getDataSource());
    }

    @Test
    public void radioStreamThePlayerCannotOpenShowsTheFormatMessage() throws Exception {
        JSONObject jObj = screen("204");
        open(aveRadioBroadcastView.class, jObj, "204"); // the player knows no entry of the playlist
        // Waits for the loading thread to report its failure as a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(aveRadioBroadcastView.mPlayer.isPlaying());
        assertEquals("Your device does not support this stream format", ShadowToast.getTextOfLatestToast());

        // Copied through toString so that removing the link leaves jObj intact for the offline
        // check below.
        JSONObject noLink = new JSONObject(jObj.toString());
        noLink.remove("radioBroadcastLink");
        open(aveRadioBroadcastView.class, noLink, "204");
        assertEquals("Please check your stream link", ShadowToast.getTextOfLatestToast());

        offline();
        aveRadioBroadcastView radio = open(aveRadioBroadcastView.class, jObj, "204");
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // A true return shows the screen handles the volume-down key itself.
        assertTrue(radio.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void tvTapStartsAndStopsTheStreamAndPlayOpensItFullScreen() throws Exception {
        JSONObject jObj = screen("203");
        String link = jObj.getString("tvBroadcastLink");
        ((MiraLioApplication) RuntimeEnvironment.getApplication()).setIsTabMenu(null, true); // the play button serves the tab menu
        aveTvBroadcastView tv = open(aveTvBroadcastView.class, jObj, "203");
        VideoView video = tv.findViewById(R.id.video_broadcast_view);
        // The video view is driven by touch events, so tap() sends a down and an up event rather
        // than calling performClick.
        tap(video);
        assertTrue(video.isPlaying());
        assertEquals(link, shadowOf(video).getVideoURIString());
        tap(video);
        assertFalse(video.isPlaying());
        tap(video);
        assertTrue(video.isPlaying());

        // The play button starts aveFullScreenVideo, which must load and play the same link.
        tv.findViewById(R.id.play_tv).performClick();
        Intent intent = shadowOf(tv).getNextStartedActivity();
        assertEquals(aveFullScreenVideo.class.getName(), intent.getComponent().getClassName());
        aveFullScreenVideo full = Robolectric.buildActivity(aveFullScreenVideo.class, intent).setup().get();
        VideoView fullVideo = (VideoView) content(full);
        assertEquals(link, shadowOf(fullVideo).getVideoURIString());
        assertTrue(fullVideo.isPlaying());

        // The error listener is called with a null player. It must still show the toast and finish
        // the activity.
        shadowOf(fullVideo).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Please check your stream link", ShadowToast.getTextOfLatestToast());
        assertTrue(full.isFinishing());

        // the screen's stream fails to open: a player in the error state takes no stop()
        MediaPlayer failed = new MediaPlayer();
        // With ASSERT, any call that is invalid for the player's state throws, so a stop() on this
        // error-state player would fail the test.
        shadowOf(failed).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(failed).setState(ShadowMediaPlayer.State.ERROR);
        ShadowToast.reset();
        shadowOf(video).getOnErrorListener().onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Please check your stream link", ShadowToast.getTextOfLatestToast());
        assertTrue(tv.isFinishing());

        // two TV fragments (tab menu): each plays its own stream; one without a link opens too
        JSONObject noLink = screen("203");
        noLink.remove("tvBroadcastLink");
        Activity host = Robolectric.buildActivity(AveActivity.class).setup().get();
        View first = fragment(host, new aveTVBroadcastViewFragment(), jObj);
        fragment(host, new aveTVBroadcastViewFragment(), noLink).findViewById(R.id.play_tv).performClick();
        // The fragment without a link passes it on as empty; optString returns "" when the key is
        // absent.
        assertEquals("", new JSONObject(shadowOf(host).getNextStartedActivity().getStringExtra("jObj")).optString("tvBroadcastLink"));
        first.findViewById(R.id.play_tv).performClick();
        assertEquals(link, new JSONObject(shadowOf(host).getNextStartedActivity().getStringExtra("jObj")).optString("tvBroadcastLink"));
        // Opening the activity with no link must not throw.
        open(aveTvBroadcastView.class, noLink, "203");
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void youtubeListShowsTheVideosAndATapOpensOne() throws Exception {
        JSONObject jObj = screen("202");
        JSONArray videos = jObj.getJSONArray("tableItems");
        // The durations each row is expected to show, in list order.
        String[] durations = {"2:05", "1:01", "60:00"};
        aveYoutubeView youtube = open(aveYoutubeView.class, jObj, "202");
        RecyclerView list = youtube.findViewById(R.id.video_list);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(videos.getJSONObject(i).getString("title"), text(row, R.id.title));
            assertEquals(videos.getJSONObject(i).getString("subtitle"), text(row, R.id.artist));
            assertEquals(View.VISIBLE, row.findViewById(R.id.artist).getVisibility());
            assertEquals(durations[i], text(row, R.id.duration));
            ImageView thumb = row.findViewById(R.id.list_image);
            // Up to 100 passes, each sleeping 20 ms of real time and advancing the looper by 100
            // ms, until the thumbnail becomes visible.
            for (int wait = 0; wait < 100 && thumb.getVisibility() != View.VISIBLE; wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the image loader delivers in timed batches
            }
            assertEquals(View.VISIBLE, thumb.getVisibility());
            // The drawable must not be the no_image placeholder, so a loaded thumbnail is shown.
            assertNotEquals(R.drawable.no_image, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        }

        list.getChildAt(1).performClick();
        Intent intent = shadowOf(youtube).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The video's youtubeURL travels as the "web_url" extra, and VideoActivity loads it in its
        // WebView.
        assertEquals(videos.getJSONObject(1).getString("youtubeURL"), intent.getStringExtra("web_url"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals(videos.getJSONObject(1).getString("youtubeURL"), shadowOf((WebView) content(player)).getLastLoadedUrl());

        // a list screen and a list fragment keep their own videos after another list with others opens
        ActivityController<aveYoutubeView> first = Robolectric.buildActivity(aveYoutubeView.class, youtube.getIntent()).setup();
        ActivityController<AveActivity> host = Robolectric.buildActivity(AveActivity.class).setup();
        View fragment = fragment(host.get(), new aveYoutubeViewFragment(), jObj);
        JSONObject other = screen("202").put("tableItems", new JSONArray().put(videos.getJSONObject(0)));
        open(aveYoutubeView.class, other, "202");
        fragment(host.get(), new aveYoutubeViewFragment(), other);
        first.pause().resume();
        host.pause().resume();
        assertEquals(3, ((RecyclerView) first.get().findViewById(R.id.video_list)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) fragment.findViewById(R.id.video_list)).getAdapter().getItemCount());
    }

    /** Adds a screen's fragment with its JSON to the host, as a menu does, and returns its view. */
    private static View fragment(Activity host, Fragment fragment, JSONObject jObj) {
        Bundle arguments = new Bundle();
        arguments.putString("jObj", jObj.toString());
        fragment.setArguments(arguments);
        // commitNow makes the fragment's view exist when getView is called on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** A screen's JSON as the app fetches it from the stand-in server. */
    private static JSONObject screen(String id) throws Exception {
        StandIn.server();
        return new JSONParser().getJSONFromLocalByID(RuntimeEnvironment.getApplication(), id, true, true, false);
    }

    /** Opens a screen as a menu does, with its JSON and id. */
    private static <T extends Activity> T open(Class<T> type, JSONObject jObj, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("jObj", jObj.toString()).putExtra("screenId", id);
        // Idling after setup runs work the screen posted while starting, so the caller sees a
        // settled screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The MP3 screen's track links, each made known to the player as a three-minute file. */
    private static String[] tracks(JSONObject jObj) throws Exception {
        JSONArray items = jObj.getJSONArray("tableItems");
        String[] tracks = new String[items.length()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = items.getJSONObject(i).getString("fileURL");
            media(tracks[i]);
        }
        return tracks;
    }

    private static void media(String link) {
        // Registers the link with a duration of 180000 ms (three minutes) and no preparation
        // delay. A link the shadow player knows nothing about cannot be opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private static void offline() {
        // A null active network makes the connectivity check report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Waits for a screen's loading thread until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper so that
        // results posted by background threads are delivered. It does not fail on a timeout; the
        // callers assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the MP3 screen's loading thread until its player plays the given track. */
    private static void playing(String track) throws InterruptedException {
        // Both must hold: the player is playing and its data source is the given track. If the
        // loop runs out, the assertions below report which condition failed.
        for (int i = 0; i < 250 && !(aveMP3View.mPlayer.isPlaying()
                && DataSource.toDataSource(track).equals(shadowOf(aveMP3View.mPlayer).getDataSource())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DataSource.toDataSource(track), shadowOf(aveMP3View.mPlayer).getDataSource());
        assertTrue(aveMP3View.mPlayer.isPlaying());
    }

    private static String text(Activity activity, int id) {
        // Searches the decor view, so any view in the activity's window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View content(Activity activity) {
        // The first child of the content frame is the view the activity set as its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void tap(View view) {
        // A down and an up event at the same time and at point (1, 1) make a single tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
