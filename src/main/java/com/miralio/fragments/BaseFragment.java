/*
 * Base for the app's fragments that supplies shared helpers. The JSON parser and file downloader
 * exist from construction. The network, screen and progress helpers and the application reference
 * are created in onCreate, so subclasses can use them only after super.onCreate has run.
 */
package com.miralio.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.ScreenHelper;
import com.miralio.util.ProgressView;

public class BaseFragment extends Fragment {
    public JSONParser jParser = new JSONParser();
    public NetworkHelper networkHelper;
    public ScreenHelper screenHelper;
    public FileDownloader fileDownloader = new FileDownloader();
    public ProgressView progressView;
    public MiraLioApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkHelper = new NetworkHelper(getActivity());
        screenHelper = new ScreenHelper(getActivity());
        progressView = new ProgressView(getActivity());
        // Gives the shared progress view the platform's large spinner style.
        progressView.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
        // Assumes the application class is MiraLioApplication; otherwise this cast fails.
        app = (MiraLioApplication) getActivity().getApplication();
    }

    /**
     * Uses GONE, so the toolbar stops taking layout space but stays in the hierarchy and can be
     * shown again.
     */
    public void hideToolbar(Toolbar toolbar) {
        toolbar.setVisibility(View.GONE);
    }
}
