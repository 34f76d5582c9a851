/*
 * Shows a map page built from a JSON object passed in the fragment arguments under "jObj".
 * onCreateView finds the views and calls loadUi, which reads the bundled html/map.html asset,
 * fills its {lat}, {long}, {title} and {locations} placeholders, sets up the WebView and loads the
 * finished page from a string. The page talks back to Java only through JavaScript alerts: the
 * alert text is split into two coordinates, and the user is offered navigation to that point with
 * a google.navigation intent. Banner ads, stats and tracking go through the host activity, which
 * is always cast to AveActivity.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.miralio.MiraLioApplication;
import com.miralio.activities.AveActivity;
import com.miralio.activities.aveMapView;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class aveMapViewFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance and holds whichever JSON the latest loadUi call
     * parsed.
     */
    public static JSONObject jObj = null;
    public JSONArray jsonArray;
    WebViewClient wvClient;

    private WebView webView;

    private RelativeLayout mapLayout;

    /**
     * Starts empty and has the asset lines appended to it, then each placeholder replaced in turn;
     * the final string is what the WebView loads.
     */
    private String mapHtmlContent = "";
    /**
     * Comma-separated JavaScript array entries, one per flag, substituted for {locations}; it
     * stays empty when there are no flags.
     */
    private String locationList = "";


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_map, container, false);

        // The progress view is shown before any page exists and is dismissed only by
        // onPageFinished in the WebViewClient below.
        progressView.show();

        webView = (WebView) view.findViewById(R.id.map_webview);
        mapLayout = (RelativeLayout) view.findViewById(R.id.map_layout);
        try {
            // Some layouts may lack this toolbar, so any exception from hiding it is ignored.
            hideToolbar((Toolbar) view.findViewById(R.id.toolbar_top));
        } catch (Exception ignored) {
        }
        loadUi(getArguments());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapLayout is set in onCreateView, so the banner is added only once the view exists.
        if (mapLayout != null) {
            ((AveActivity) getActivity()).addBannerAd(getActivity(), mapLayout);
        }
    }

    @SuppressWarnings("deprecation")
    public void loadUi(Bundle arguments) {
        // The view is built again when the fragment comes back from the back stack.
        mapHtmlContent = "";
        locationList = "";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("html/map.html")));
            String line = "";
            // readLine drops line terminators, so the asset's lines are joined with nothing
            // between them.
            while ((line = in.readLine()) != null) {
                mapHtmlContent += line;
            }

        } catch (IOException e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException io) {
                }
            }
        }
        try {
            // If "jObj" or any key read below is missing, or a coordinate does not parse, the
            // catch at the end skips the rest of this block and the page loads with only the
            // replacements made so far.
            jObj = new JSONObject(arguments.getString("jObj"));
            if (networkHelper.isConnected()) {
                // In stage mode a refresh button is added to the layout; otherwise a screen-view
                // stat is sent and, when a tracker exists, a view named "aveMapView - <localized
                // title>".
                if (Constants.MiraLio_Stage) {
                    ((AveActivity) getActivity()).setRelativeLayoutRefreshButton(getActivity(), mapLayout,
                            getActivity().getIntent(), getActivity());
                } else {
                    ((AveActivity) getActivity()).ScreenDisplayStats(getActivity(),
                            ((AveActivity) getActivity()).getLocalizedTitle(getActivity(),
                                    jObj.getString("title")),
                            aveMapView.class.getSimpleName());

                    if (this.app.getTracker() != null) {
                        String name = aveMapView.class.getSimpleName()
                                + " - "
                                + ((AveActivity) getActivity()).getLocalizedTitle(getActivity(),
                                jObj.getString("title"));

                        this.app.getTracker().sendView(name);

                    }
                }
                // A bottom margin of getHeightForDevice(50) keeps the banner that onResume adds to
                // mapLayout from covering the map; it is applied only when the device is online.
                if (MiraLioApplication.getIsBannerAdEnabled()) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    relativeParams.setMargins(0, 0, 0, ((AveActivity) getActivity()).getHeightForDevice(50));
                    webView.setLayoutParams(relativeParams);
                }
            }
            // Coordinates pass through toCoordinate so that only parsed numbers reach the script,
            // never raw JSON text.
            mapHtmlContent = mapHtmlContent.replace("{lat}", toCoordinate(jObj.getString("lattitude")));
            mapHtmlContent = mapHtmlContent.replace("{long}", toCoordinate(jObj.getString("longitude")));
            mapHtmlContent = mapHtmlContent.replace("{title}", escapeText(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title"))));

            jsonArray = jObj.getJSONArray("flags");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject flag = jsonArray.getJSONObject(i);
                    // Adds a separator before every entry except the first, so two flags give
                    // "[...],[...]" with no leading or trailing comma.
                    if (!locationList.equals("")) locationList += ",";
                    // The marker link icon is embedded in the page as an inline data URI.
                    String navigationImg = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAALEwAACxMBAJqcGAAAATVJREFUaIHtmEsKAjEQBd8hPJigMAsvkwN5LXHh3MABXWiDBDX9ku58IAXZDUlVSBYZYDKZeLEAWAHcABwbu9CcAGwAHu+x4RU0BLH8UBG/5IeISMl3HaGV7zKCle8qIle+i4hS+aYRVvJNIqzlq0ZYyIdWEVY7jxYRlsdGqBZhfeY/cY/wuLAxbhFa+TOAXe4ib8Kf+bMimJ0vlRfCnzWoiIWQ/3YkcgmJdTYAB81EKyFvFZCSl3HVTHYrDLC8xPG4aAKOKDtCzPeM/B3AXhMAcPcgN4CVp/9saCNyAtzlmQg2oJq8NoINqCqvjbAepvK1I1zka0W4yntHVJH3iqgqL1hFNJEXSiOaygu5EV3IC2xEV/KCNqJLeSEV0bW88CtiCHkhjhhKXjjg9Ya9gHhJTSYTjieLQuVY4+o+bgAAAABJRU5ErkJggg==";
                    String latitude = toCoordinate(flag.getString("lattitude"));
                    String longitude = toCoordinate(flag.getString("longitude"));
                    String header = escapeText(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), flag.getString("title")));
                    String body = escapeText(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), flag.getString("detail")));

                    // Latitude and longitude are concatenated into the getCoords call as plain
                    // numbers, while header and body go in through placeholders after escaping.
                    String infoHtml = "<div id=\"content\"><div id=\"siteNotice\"></div><h1 id=\"firstHeading\" class=\"firstHeading\">{header}</h1><div id=\"bodyContent\"><p>{body}</p><a href=\"#\" onclick=\"getCoords(" + latitude + "," + longitude + ");\"><img src=\"" + navigationImg + "\" width=\"36\" height=\"36\" hspace=\"5\" /></a></div></div>";
                    infoHtml = infoHtml.replace("{header}", header);
                    infoHtml = infoHtml.replace("{body}", body);

                    // Each entry has the form ['<html>',lat,long, 4]; the HTML sits inside single
                    // quotes, which is why escapeText turns quotes, backslashes and line breaks
                    // into entities.
                    locationList += "['" + infoHtml + "'," + latitude + "," + longitude + ", " + 4 + "]";
                }
            }
            mapHtmlContent = mapHtmlContent.replace("{locations}", locationList);
        } catch (Exception e) {
        }
        wvClient = new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Page loads can be cancelled by the user, unlike the first show in onCreateView.
                progressView.getProgressDialog().setCancelable(true);
                progressView.show();
            }

            public void onPageFinished(WebView view, String url) {
                progressView.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.stopLoading();

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };


        // Cache and history are cleared and caching is turned off, so every load starts from the
        // string built above.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings settings = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(wvClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming releases the page's alert call right away; returning true below stops
                // the WebView from showing its own dialog.
                result.confirm();
                // The map page reports the tapped marker as "latitude,longitude"
                String latitude = message.split(",", message.length())[0];
                // For a message like "41.0,29.0" the split gives "41.0" and "29.0"; parseFloat in
                // the click handler turns them into "google.navigation:q=41.0,29.0".
                String longitude = message.split(",", message.length())[1];
                AlertDialog.Builder builder = new AlertDialog.Builder((getActivity()));
                builder.setMessage(getActivity().getString(R.string.navigate_msg))
                        .setCancelable(true)
                        .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            Intent intent;

                            public void onClick(final DialogInterface dialog, final int id) {
                                try {
                                    // If either part is not a number, parseFloat throws, the trace
                                    // is printed and no intent is started.
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Float.parseFloat(latitude) + "," + Float.parseFloat(longitude)));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the non-down event of the back key, so one press runs this once
                // rather than twice.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    webView.stopLoading();
                    webView.clearCache(true);
                    webView.clearHistory();
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });

        settings.setDefaultTextEncodingName("utf-8");
        // The page is loaded from the built string with an empty base URL and no history URL.
        webView.loadDataWithBaseURL("", mapHtmlContent, "text/html", "utf-8", null);



    }

    /**
     * Parses and re-prints the value, so " 41 " becomes "41.0"; text that is not a number throws
     * NumberFormatException, which the catch in loadUi absorbs.
     */
    private static String toCoordinate(String value) {
        return String.valueOf(Double.parseDouble(value.trim()));
    }

    /**
     * Makes text safe to sit both inside HTML and inside a single-quoted script string: each
     * special character becomes a numeric or named entity, so "Tom's <Cafe>" becomes "Tom&#39;s
     * &lt;Cafe&gt;". Null yields an empty string, and all other characters are copied unchanged.
     */
    private static String escapeText(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                // Backslashes, carriage returns, line feeds and the U+2028/U+2029 separators would
                // end or change a script string literal, so they are written as entities too.
                case '\\': sb.append("&#92;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\u2028': sb.append("&#8232;"); break;
                case '\u2029': sb.append("&#8233;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
