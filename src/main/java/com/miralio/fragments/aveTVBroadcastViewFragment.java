/*
 * Shows a TV broadcast screen described by a JSON string passed in the fragment arguments under
 * "jObj". onCreateView inflates the layout, parses that JSON into jObj, dismisses the inherited
 * progress view and calls loadUi. loadUi makes the play button start a full-screen video activity,
 * found by class name, with the same JSON as an extra. When online it logs screen statistics,
 * stores the "tvBroadcastLink" value in streamUri and sets the button's state. When offline it
 * shows a toast and finishes the host activity.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.activities.AveActivity;
import com.miralio.activities.aveTvBroadcastView;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class aveTVBroadcastViewFragment extends BaseFragment {
	public Uri streamUri;
	private ImageButton playButton;
	private String[] formatList = new String[] { "m3u8", "mp4", "3gp", "mkv" };
	/**
	 * This fragment's parsed screen JSON; the click handler reads it when the button is pressed.
	 */
	public JSONObject jObj = null;
	private ProgressBar spinnerView;
	private View view;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.video_broadcast_view, container, false);
		spinnerView = (ProgressBar) view.findViewById(R.id.my_spinner);
		playButton = (ImageButton) view.findViewById(R.id.play_tv);
        try {
            // Any exception from finding or hiding the toolbar is swallowed, so view creation
            // carries on.
            hideToolbar((Toolbar) view.findViewById(R.id.toolbar_top));
        }catch (Exception e){
        }
		Bundle bundle = getArguments();
		
		try {
			// Throws on a missing bundle or a missing "jObj" string; text that is not JSON is caught
			// and leaves jObj null.
			jObj = new JSONObject(bundle.getString("jObj"));
		} catch (final JSONException e1) {
			e1.printStackTrace();
		}

		progressView.dismiss();
		loadUi();

		return view;
	}

	public void loadUi() {
		
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Class<?> act;
				try {

					// The activity class is looked up by name under the package prefix in
					// Constants; if it is not found, the trace is printed and the click does
					// nothing.
					act = Class.forName(Constants.Miralio_Preferences_PackageName_Activities + ".aveFullScreenVideo");

					final Intent intent = new Intent(getActivity(), act);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// The JSON goes to the player as a string extra with the same "jObj" key this
					// fragment reads.
					intent.putExtra("jObj", jObj.toString());
					getActivity().startActivity((intent));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		if (networkHelper.isConnected()) {

			// Stats and tracking run only when MiraLio_Stage is false. A missing "title" throws
			// before ScreenDisplayStats is called, so both steps are skipped.
			if (!Constants.MiraLio_Stage) {
				try {

					((AveActivity) getActivity()).ScreenDisplayStats(getActivity(),
							((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")),
							aveTvBroadcastView.class.getSimpleName());
					if (app.getTracker() != null) {
						app.getTracker().sendView(aveTvBroadcastView.class.getSimpleName() + " - "
								+ ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String video_url = "";
			try {
				video_url = jObj.getString("tvBroadcastLink");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If "tvBroadcastLink" is missing, video_url stays empty; the full-screen player then
			// reports the stream link.
			streamUri = Uri.parse(video_url);
			try {
				// Outside tab-menu mode the button is made unclickable; in tab-menu mode it is
				// made visible.
				if (!MiraLioApplication.getIsTabMenu()) {
					playButton.setClickable(false);
				} else {
					playButton.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Any exception while setting the button shows the stream-link toast and closes
				// the host activity.
				progressView.dismiss();
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG)
						.show();
				getActivity().finish();
			}

		} else {
			progressView.dismiss();

			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection),
					Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}
}
