/*
 * Plays a TV broadcast stream in a VideoView, taking the stream link from the JSON object that
 * getJSON returns when the network is connected; without a connection it shows a toast and closes.
 * Touching the video toggles playback: stopping it brings back the play button, while starting it
 * shows a spinner that the prepared listener hides. The play button opens a full-screen activity
 * found by class name and passes it the JSON as a string. Playback errors reset the player, show a
 * toast and close the screen.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.miralio.MiraLioApplication;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import org.json.JSONException;

public class aveTvBroadcastView extends AveActivity{
	
	VideoView mVideoView; 
	public Uri streamUri;
	private ImageButton playButton;
	private ProgressBar spinnerView;
	private String[] formatList = { "m3u8", "mp4", "3gp", "mkv"};
	private MiraLioApplication app;
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_broadcast_view);
		progressView = new ProgressView(this);
		app = (MiraLioApplication) getApplication();
		progressView.dismiss();
		mVideoView = (VideoView)findViewById(R.id.video_broadcast_view);
		spinnerView = (ProgressBar)findViewById(R.id.my_spinner);
		playButton = (ImageButton)findViewById(R.id.play_tv);
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressView.show();
				try {
        	        Class<?> act = Class.forName(Constants.Miralio_Preferences_PackageName_Activities + ".aveFullScreenVideo");
        	        Intent activityIntent = new Intent(aveTvBroadcastView.this, act);
                	activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	// The JSON goes across as its string form under the key jObj, so the target
                	// activity has to parse it again.
                	activityIntent.putExtra("jObj", jObj.toString());
                	context.startActivity(activityIntent);       	                 
                } catch (ClassNotFoundException e) {
  	              e.printStackTrace();
   	            }
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false lets the VideoView go on to call its completion listener, if one
				// is set.
				mp.reset();
				progressView.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
				finish();
				return false;
			}
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN is consumed, so the rest of the gesture still reaches this listener;
				// UP and MOVE return false so they pass on to other handlers.
				boolean consumed = true;
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
	                    	mVideoView.requestFocus();
	                    	// A touch on a playing video stops it and shows the play button, and a
	                    	// touch on a stopped video starts it.
	                    	if(mVideoView.isPlaying()){
	                    		mVideoView.stopPlayback();
	       		            	playButton.setVisibility(View.VISIBLE);
	       		            }
	       		            else{
	       		            	playButton.setVisibility(View.GONE);
	       		            	spinnerView.setVisibility(View.VISIBLE);
	       		            	// The URI is set again on every start because stopPlayback
	       		            	// releases the player, so calling start alone would not restart
	       		            	// the stream.
	       		            	mVideoView.setVideoURI(streamUri);
		                    	mVideoView.start();
	       		            }
	       		            break;
	                }
	    
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_MOVE:{
		                consumed = false;
		                break;
		            }
		        }
		        return consumed;
		    }
		});
		if(networkHelper.isConnected()){
			jObj = getJSON(context);
			// Screen statistics and tracker views are sent only when the app is not in the stage
			// setting, and the tracker view is skipped if no tracker exists.
			if(!Constants.MiraLio_Stage){
		        try {
		        	ScreenDisplayStats(this, getLocalizedTitle(this, jObj.getString("title")), this.getClass().getSimpleName());
		        	if(app.getTracker() != null){
		        		app.getTracker().sendView(this.getClass().getSimpleName() + " - " + getLocalizedTitle(this, jObj.getString("title")));
		        	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	        String video_url= "";
			try {
				// A missing key is only logged, and the default value is still parsed into
				// streamUri below.
				video_url = jObj.getString("tvBroadcastLink");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	        // The URI is only stored here. Playback begins when the user touches the view, which
	        // hands this URI to the VideoView.
	        streamUri = Uri.parse(video_url);
	        
	        
	        try{
	        	
		        mVideoView.requestFocus();
	            // Once the stream is prepared, both the progress dialog and the spinner are
	            // hidden.
	            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	               public void onPrepared(MediaPlayer mp) {
	            	   progressView.dismiss();
	            	   spinnerView.setVisibility(View.GONE);
	               }
	            });
	            
 				// Without the tab menu, the play button is made unclickable and the screen is
 				// locked to landscape. With the tab menu, the button is shown so the full-screen
 				// player can be opened.
 				if (!MiraLioApplication.getIsTabMenu()) {
 					playButton.setClickable(false);
 					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
 				}
 				else{
 					playButton.setVisibility(View.VISIBLE);
 				}
	        }
	        
	        catch(Exception e){
	        	progressView.dismiss();
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
	        	finish();
	        }
		}else{
			progressView.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	public boolean isPlayable(Uri uri) {
	    boolean playable = false;
	    try {
	        // MediaPlayer.create prepares the source synchronously and returns null on failure;
	        // release then throws, and the catch turns that into false.
	        MediaPlayer mp = MediaPlayer.create(this, uri);
	        mp.release();
	        playable = true;
	    } catch (Exception e) {
	        playable = false;
	    }
	    return playable;
	}
}
