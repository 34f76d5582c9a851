/*
 * Shows a Twitter account's recent tweets in a list and lets the signed-in user follow that
 * account or retweet a listed tweet. onCreateView reads a JSON screen config from the "jObj"
 * argument, shows a progress view and reports screen stats through the host AveActivity. On each
 * resume, onResume fetches the tweets via AveActivity.getTwitterArray, rebuilds the rows and the
 * parallel text and id arrays, and wires item clicks. Follow (menu item) and retweet (row click)
 * share one flow: without a user token they open AuthorizationActivity; otherwise they confirm in
 * a dialog, call Twitter on a background thread and report back through showResult.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.activities.AuthorizationActivity;
import com.miralio.activities.AveActivity;
import com.miralio.activities.aveTweetView;
import com.miralio.adapters.TwitterListAdapter;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.views.ItemClickSupport;
import com.miralio.views.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

@SuppressLint("NewApi")
public class aveTweetViewFragment extends BaseFragment {

    /**
     * Keys of each row HashMap given to TwitterListAdapter; onResume fills KEY_TITLE with the
     * tweet text and KEY_AVATAR_URL with the author's profile image URL.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_AVATAR_URL = "avatar_url";
    public static final String KEY_DATE = "date";

    public JSONArray jsonArray;
    /**
     * Parsed screen config; it stays null when onCreateView runs offline or the argument is not
     * valid JSON. onResume reads userName and tweetCount from it and passes it to the adapter and
     * list background.
     */
    public JSONObject jObj = null;
    /**
     * Parallel arrays rebuilt on every online resume: index i holds the text and the numeric id of
     * the i-th tweet, which is also the i-th list row.
     */
    public String[] tweetList;
    public Long[] tweetIdList;
    /**
     * Screen name the follow action targets; it is null until onResume has read userName from
     * jObj.
     */
    public String tweetUser = null;

    private TwitterListAdapter adapter;
    private RecyclerView list;
    private Bundle bundle;
    /**
     * Starts as an unauthenticated factory instance and is replaced by app.getTwitter() once a
     * user token exists, just before a follow or retweet.
     */
    private Twitter twitter;
    private View view;
    private RelativeLayout twitter_relative_layout;

    public aveTweetViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.twitter_list, container, false);
        // Without this the fragment's onCreateOptionsMenu is never called, so the follow action
        // would not appear.
        setHasOptionsMenu(true);
        try {
            hideToolbar((Toolbar) view.findViewById(R.id.toolbar_top));
        } catch (Exception e) {
            e.printStackTrace();
        }
        twitter_relative_layout = (RelativeLayout) view.findViewById(R.id.twitter_relative_overlay);
        bundle = getArguments();
        twitter = new TwitterFactory().getInstance();
        // The progress view stays up until onResume cancels it at its end; tapping outside it also
        // cancels it.
        progressView.show();
        progressView.getProgressDialog().setCanceledOnTouchOutside(true);

        // Offline, jObj is left null; onResume then takes its own offline branch, shows a toast
        // and finishes the activity.
        if (networkHelper.isConnected()) {
            try {
                // The fragment expects a "jObj" string in its arguments; each instance keeps its
                // own parsed value.
                jObj = new JSONObject(bundle.getString("jObj"));
                // In stage mode only the refresh button is set up; otherwise the screen view is
                // reported under the localized title, and to the tracker as well if one exists.
                if (Constants.MiraLio_Stage) {
                    ((AveActivity) getActivity()).setRelativeLayoutRefreshButton(getActivity(), twitter_relative_layout, getActivity().getIntent(), getActivity());
                } else {
                    ((AveActivity) getActivity()).ScreenDisplayStats(getActivity(), ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")), aveTweetView.class.getSimpleName());
                    if (app.getTracker() != null)
                        app.getTracker().sendView(aveTweetView.class.getSimpleName() + " - " + ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.main_activity_actions, menu);

        MenuItem followItem = menu.findItem(R.id.twitter_follow_action);
        followItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The progress view is shown before the dialog; it is closed by the No button or
                // by showResult after the call.
                progressView.show();
                progressView.setCancelableOnCancel();
                // A stored user token means the app already holds an authenticated client;
                // otherwise the user is sent to authorize first.
                if (app.getUserToken() != null) {
                    twitter = app.getTwitter();
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.follow)
                            .setMessage(R.string.follow_content)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The activity is read here on the UI thread so the worker
                                    // thread keeps a reference it can post the result to.
                                    final Activity activity = getActivity();
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // The message defaults to the error text and is
                                            // switched to success only if createFriendship returns
                                            // without throwing.
                                            int message = R.string.common_error;
                                            try {
                                                // The network call runs on a separate thread because
                                                // Android forbids network access on the main thread.
                                                twitter.createFriendship(tweetUser);
                                                message = R.string.follow_success;
                                            } catch (TwitterException e) {
                                                e.printStackTrace();
                                            }
                                            showResult(activity, message);
                                        }
                                    }.start();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressView.dismiss();
                                }
                            })
                            .setIcon(R.drawable.twitter)
                            .show();

                } else {

                    beginAuthorization();
                }
                // Returning true marks the menu click as handled.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (twitter_relative_layout != null) {
            ((AveActivity) getActivity()).addBannerAd(getActivity(), twitter_relative_layout);
        }

        // A fresh row list on each resume, so rows from an earlier resume are not repeated; it
        // stays empty on any failure below.
        ArrayList<HashMap<String, String>> twitterList = new ArrayList<>();

        if (networkHelper.isConnected()) {

            try {
                JSONArray twitterArray = ((AveActivity) getActivity()).getTwitterArray(jObj.getString("userName"), jObj.getString("tweetCount"));
                tweetUser = jObj.getString("userName");
                LinearLayout twitterLayout = (LinearLayout) view.findViewById(R.id.twitter_layout);
                ((AveActivity) getActivity()).setLinearListBackground(getActivity(), twitterLayout, jObj);
                // A null result means the account could not be read, so a toast about an invalid
                // or private account is shown and the list stays empty.
                if (twitterArray != null) {
                    tweetList = new String[twitterArray.length()];
                    tweetIdList = new Long[twitterArray.length()];
                    // For example, three tweets give arrays of length 3 and three rows, and
                    // tapping row 2 retweets tweetIdList[2].
                    for (int i = 0; i < twitterArray.length(); i++) {

                        JSONObject jsonObject = twitterArray.getJSONObject(i);
                        String text = jsonObject.getString("text");
                        // The id is read as a string and parsed; a non-numeric value throws and
                        // ends the loop, leaving only the earlier rows.
                        Long id = Long.parseLong(jsonObject.getString("id"));
                        tweetList[i] = text;
                        tweetIdList[i] = id;
                        String avatar = jsonObject.getJSONObject("user").getString("profile_image_url");

                        // creating new HashMap
                        HashMap<String, String> twitter_item = new HashMap<>();
                        twitter_item.put(KEY_TITLE, text);
                        twitter_item.put(KEY_AVATAR_URL, avatar);
                        twitterList.add(twitter_item);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_or_secret_twitter_account), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Log.d("aveTweetView", String.valueOf(e.getLocalizedMessage()));
            }

            list = (RecyclerView) view.findViewById(R.id.twitter_list);
            try {
                // If the constructor throws, adapter keeps its earlier value, which is null on the
                // first resume.
                adapter = new TwitterListAdapter(getActivity(), twitterList, jObj, getActivity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.setAdapter(adapter);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The divider is added on the first resume only, so it does not pile up on the same
            // RecyclerView when the fragment resumes more than once.
            if (list.getItemDecorationCount() == 0)
                list.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.line_drawer));

            // The list's current layout params are copied; when banner ads are on, a bottom margin
            // from getHeightForDevice(50) keeps the last rows clear of the banner.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(list.getLayoutParams());
            if (MiraLioApplication.getIsBannerAdEnabled())
                params.setMargins(0, 0, 0, ((AveActivity) getActivity()).getHeightForDevice(50));
            list.setLayoutParams(params);

            ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
                    progressView.show();
                    progressView.setCancelableOnCancel();
                    // Same token check, dialog and background-thread flow as the follow action,
                    // but it retweets the tapped row.
                    if (app.getUserToken() != null) {
                        twitter = app.getTwitter();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.retweet)
                                .setMessage(R.string.retweet_content)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final Activity activity = getActivity();
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                int message = R.string.common_error;
                                                try {
                                                    // position indexes tweetIdList directly, which holds
                                                    // because rows were added in the same order as the
                                                    // array entries.
                                                    twitter.retweetStatus(tweetIdList[position]);
                                                    message = R.string.retweet_success;
                                                } catch (TwitterException e) {
                                                    e.printStackTrace();
                                                }
                                                showResult(activity, message);
                                            }
                                        }.start();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressView.dismiss();
                                    }
                                })
                                .setIcon(R.drawable.twitter)
                                .show();

                    } else {

                        beginAuthorization();
                    }
                }

            });
        } else {
            // Without a connection the screen cannot show tweets, so the user is told and the
            // activity is closed.
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        // The progress view opened in onCreateView is cancelled at the end of every resume, online
        // or not.
        progressView.getProgressDialog().cancel();
    }

    /**
     * Runs on the UI thread after a follow or retweet call: closes the progress view and shows the
     * result.
     */
    private void showResult(final Activity activity, final int message) {
        // Toasts and the progress view must be touched on the UI thread, while the callers run on
        // a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void beginAuthorization() {

        // Only starts the authorization screen; nothing waits for its result, so the next follow
        // or retweet tap checks the user token again.
        Intent intent = new Intent(getActivity(), AuthorizationActivity.class);
        startActivity(intent);
    }

}
