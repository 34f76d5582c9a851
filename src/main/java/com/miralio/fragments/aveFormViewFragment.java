/*
 * Builds a form screen from a JSON description passed in the fragment arguments under "jObj".
 * onCreateView binds the views and then calls loadUi, which fills in the background, an optional
 * main image, the main text and a form generated from "tableItems". When the device is connected,
 * loadUi adds either a refresh button or screen stats, tracking and a bottom margin, depending on
 * Constants.MiraLio_Stage. onResume adds a banner ad to the layout once the view exists.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miralio.MiraLioApplication;
import com.miralio.activities.AveActivity;
import com.miralio.activities.aveFormView;
import com.miralio.layouts.Forms;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class aveFormViewFragment extends BaseFragment {

    /**
     * Static, so every instance shares it, and each call to loadUi replaces it with the most
     * recently parsed arguments.
     */
    public static JSONObject jObj = null;
    private RelativeLayout formLayout;
    private RelativeLayout formLayoutOverlay;
    private ScrollView scrollView;
    private ImageView imgView;
    private TextView textView;
    private LinearLayout form;
    public JSONArray jsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.form, container, false);
        formLayout = (RelativeLayout) view.findViewById(R.id.form_layout);
        formLayoutOverlay = (RelativeLayout) view.findViewById(R.id.form_layout_overlay);
        scrollView = (ScrollView) view.findViewById(R.id.form_scroll_text);
        imgView = (ImageView) view.findViewById(R.id.form_img);
        textView = (TextView) view.findViewById(R.id.form_text);
        form = (LinearLayout) view.findViewById(R.id.form_widget);
        // If the toolbar lookup or cast fails, the exception is swallowed so the rest of the
        // screen still builds.
        try {
            hideToolbar(((Toolbar) view.findViewById(R.id.toolbar_top)));
        } catch (Exception ignore) {
        }
        progressView.dismiss();
        // Must run after the view fields are assigned, since loadUi writes into them.
        loadUi(getArguments());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // formLayout stays null until onCreateView has run, so no banner is added before the view
        // exists.
        if (formLayout != null) {
            ((AveActivity) getActivity()).addBannerAd(getActivity(), formLayout);
        }
    }

    public void loadUi(Bundle bundle) {
        try {
            // A null bundle or a missing or malformed "jObj" string throws here, and the catch at
            // the end skips the whole screen setup.
            jObj = new JSONObject(bundle.getString("jObj"));
            ((AveActivity) getActivity()).setRelativeBackground(getActivity(), formLayoutOverlay, jObj);
            // org.json's getString returns the text "null" for a JSON null value, so that text
            // means there is no image.
            if (!"null".equals(jObj.getString("mainImageName"))) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
                // Copies the current params and replaces the margins, using the image's own left
                // and right padding as side margins and zero for top and bottom.
                lp.setMargins(imgView.getPaddingLeft(), 0, imgView.getPaddingRight(), 0);
                imgView.setLayoutParams(lp);
                ((AveActivity) getActivity()).setMainImage(getActivity(), imgView, jObj);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);

                imgView.setVisibility(View.VISIBLE);
            }
            if (!jObj.getString("contentText").isEmpty()) {
                ((AveActivity) getActivity()).setMainTextView(getActivity(), textView, jObj);
                textView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the text view still takes up its space in the
                // layout.
                textView.setVisibility(View.INVISIBLE);
            }
            // getJSONArray throws if the key is missing, and that skips the connectivity steps
            // below as well.
            JSONArray tableItems = jObj.getJSONArray("tableItems");
            if (tableItems.length() > 0) {
                Forms formItem = new Forms(getActivity(), (AveActivity) getActivity());
                View item = formItem.generateForm(tableItems, jObj);
                form.addView(item);
            }
            if (networkHelper.isConnected()) {
                // When the stage flag is set, only the refresh button is added, and no stats,
                // tracking or margin change happens.
                if (Constants.MiraLio_Stage) {
                    ((AveActivity) getActivity()).setRelativeLayoutRefreshButton(getActivity(), formLayout, getActivity().getIntent(), getActivity());
                } else {
                    ((AveActivity) getActivity()).ScreenDisplayStats(getActivity(), ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")), (aveFormView.class.getSimpleName()));
                    if (app.getTracker() != null) {
                        app.getTracker().sendView(aveFormView.class.getSimpleName() + " - " + ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")));
                    }
                    if (MiraLioApplication.getIsBannerAdEnabled()) {
                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) (scrollView).getLayoutParams();
                        // Leaves a bottom margin of 50, converted by getHeightForDevice, below the
                        // scroll view while banner ads are enabled.
                        relativeParams.setMargins(0, 0, 0, ((AveActivity) getActivity()).getHeightForDevice(50));
                        scrollView.setLayoutParams(relativeParams); //causes layout update
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the steps above ends up here, and the remaining steps do not run.
            Log.d("aveFormView", e.getLocalizedMessage());
        }
    }
}
