/*
 * Shows one configured screen in a WebView, choosing a bundled HTML page from the screen's JSON
 * description. onCreateView starts a download for the screen id and calls loadUi, which gets the
 * JSON from the arguments when online or from local storage when offline, then calls
 * loadWebViewSettings to configure the WebView and pick the page. For catalog screens the fragment
 * builds the HTML itself from asset templates: page JavaScript raises alerts such as "category=2"
 * or "product=0", which onJsAlert turns into the next page. Each generated page is pushed onto
 * backList, and the back-key listener pops it; categoryArray and productArray carry the selected
 * level between alerts.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.MiraLioApplication;
import com.miralio.activities.AveActivity;
import com.miralio.activities.aveHtmlView;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's API-level check is suppressed for the whole class, which covers the WebSettings calls
 * made in loadWebViewSettings.
 */
@SuppressLint("NewApi")
public class aveHtmlViewFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance of this fragment; loadUi assigns it and
     * loadWebViewSettings reads title, screenType, city and catalog data from it.
     */
    public static JSONObject jObj = null;
    /**
     * Read from the "screenId" argument; it is used as the saved file name and as the jsonData
     * query parameter passed to the HTML pages.
     */
    int screenId;
    RelativeLayout relativeLayout;
    ProgressBar loadingProgressBar;
    WebView mWebView;
    WebViewClient wvClient;
    public JSONArray jsonArray;
    /**
     * Catalog template text is appended line by line, so loadUi resets it before each load.
     */
    private String catalogContent = "";
    /**
     * Rebuilt from empty on every "category=" alert before the template is read into it.
     */
    private String categoryContent = "";
    /**
     * Rebuilt from empty on every "product=" alert before the template is read into it.
     */
    private String productContent = "";
    /**
     * Set from "tableCategories" when the catalog page is built; the number in a "category=N"
     * alert is an index into it.
     */
    public JSONArray categoryArray;
    /**
     * Replaced with the chosen category's "categoryItems", so a "product=N" alert indexes into the
     * most recently opened category.
     */
    public JSONArray productArray;

    /**
     * Stack of full generated HTML documents in the order they were shown; the last entry is the
     * current page and the one before it is the back target.
     */
    private ArrayList<String> backList = new ArrayList<String>();

    /**
     * Inflates the web_view layout, keeps references to its views, then loads the screen before
     * returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view, container, false);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.web_layout);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        loadingProgressBar = (ProgressBar )view.findViewById(R.id.progressBar);
        // Any exception from finding or hiding the toolbar is swallowed, so a layout without it
        // still loads.
        try {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_top);
            hideToolbar(toolbar);
        } catch (Exception e) {}
        // The progress view is shown before loading; onPageFinished or a progress of 100 dismisses
        // it.
        progressView.show();
        Bundle b = getArguments();
        // Bundle.getInt returns 0 when the "screenId" key is absent.
        screenId = b.getInt("screenId");
        try {
            // The IOException is only logged, so the UI is still built from whatever data loadUi
            // can find.
            fileDownloader.downloadJsonFromId(String.valueOf(screenId), getActivity(), networkHelper.isConnected());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The same arguments bundle is passed on because loadUi reads the "jObj" JSON string from
        // it.
        loadUi(b);
        return view;
    }

    @Override
    public void onResume() {
        // The banner is attached again on each resume, once the layout has been inflated.
        super.onResume();
        if (relativeLayout != null) {
            ((AveActivity) getActivity()).addBannerAd(getActivity(), relativeLayout);
        }
    }

    /**
     * Resolves the screen JSON into jObj, records statistics or the stage refresh button, saves
     * the JSON to a private file, then hands over to loadWebViewSettings.
     */
    public void loadUi(Bundle b) {
        // Reset so that a repeated call does not append a second template to the old text or keep
        // back entries from a previous page.
        catalogContent = "";
        backList.clear();
        // Online, the JSON comes from the "jObj" argument; offline it is read back by screen id
        // through jParser.
        if (networkHelper.isConnected()) {
            try {
                // If the argument is missing or not valid JSON, the JSONException skips the rest
                // of this block and jObj keeps its earlier static value.
                jObj = new JSONObject(b.getString("jObj"));
                // In stage mode only the refresh button is added; otherwise the view is recorded
                // in statistics and the tracker, and the banner margin is applied.
                if(Constants.MiraLio_Stage){
                    ((AveActivity) getActivity()).setRelativeLayoutRefreshButton(getActivity(),  relativeLayout, getActivity().getIntent(), getActivity());
                }else {
                    ((AveActivity) getActivity()).ScreenDisplayStats(getActivity(), ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")), aveHtmlView.class.getSimpleName());
                    // The tracker may be null, in which case no view is sent.
                    if (app.getTracker() != null)
                        app.getTracker().sendView(aveHtmlView.class.getSimpleName()+" - "+ ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")));
                    // When banners are on, the WebView gets a bottom margin of
                    // getHeightForDevice(50).
                    if (app.getIsBannerAdEnabled()) {
                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mWebView
                                .getLayoutParams();
                        relativeParams.setMargins(0, 0, 0, ((AveActivity) getActivity()).getHeightForDevice(50));
                        mWebView.setLayoutParams(relativeParams);
                    }
                }

                // Image prefetching is skipped only for screens whose screenType is exactly
                // "aveCatalogView"; screens with no screenType still prefetch.
                if(!jObj.has("screenType") || !jObj.getString("screenType").equals("aveCatalogView")){
                    fileDownloader.getJSONImages(jObj, getActivity());
                }

                // The parsed JSON is written to a private file named after the screen, so screenId
                // 42 is stored as "42.json".
                String jsonList = jObj.toString();
                try {
                    FileOutputStream fos = getActivity().openFileOutput(screenId + ".json", Context.MODE_PRIVATE);
                    Writer out = new OutputStreamWriter(fos);
                    out.write(jsonList);
                    // Closing the writer flushes it; write or open failures are only logged.
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The id is passed as a string; the result becomes jObj for loadWebViewSettings.
            jObj = jParser.getJSONFromLocalByID(getActivity(), Integer.valueOf(screenId).toString(), true, networkHelper.isConnected(), false);
        }
        // Runs on both the online and offline paths.
        loadWebViewSettings();
    }

    /**
     * Configures the WebView clients and settings, loads the page chosen by screenType and
     * language, and installs the back-key handler.
     */
    public void loadWebViewSettings() {
        // Ties the progress view to page start and finish and sends non-web links to other apps.
        wvClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is made cancelable so the user can dismiss it while a page is
                // loading.
                progressView.getProgressDialog().setCancelable(true);
                progressView.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.dismiss();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Passes through to the default behaviour, so no request is intercepted.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Passes through to the default behaviour.
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean b = false;
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // If no app handles the intent the exception is only logged, and the URL
                        // is still treated as handled.
                        e.printStackTrace();
                    }
                    b = true;

                }
                return b;
            }
        };
        // Below Jelly Bean the background is set to black with alpha 1 out of 255, which is nearly
        // transparent.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            mWebView.setBackgroundColor(Color.argb(1, 0,0,0));
        }

        // JavaScript is needed because the catalog pages report taps through alert() calls handled
        // in onJsAlert.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(false);
        // The pages loaded below are file URLs that receive a relative filePath parameter.
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(wvClient);

        // The chrome client turns catalog alerts into page navigation and drives the progress bar.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                boolean status = false;
                // The check uses contains, so the index is whatever remains after removing
                // "category=": "category=3" gives 3, and parseInt needs that remainder to be a
                // plain integer.
                if(message.contains("category=")){
                    try {
                        int categoryNo = Integer.parseInt(message.replace("category=", ""));
                        // An index outside categoryArray throws JSONException, which is caught
                        // below and the current page stays.
                        JSONObject category = categoryArray.getJSONObject(categoryNo);
                        // Cancelling the result means no dialog is shown for this alert.
                        result.cancel();
                        categoryContent = "";
                        BufferedReader reader = null;
                        try {
                            // The template is read line by line and readLine drops line breaks, so
                            // the lines are joined without newlines; a read error leaves the text
                            // empty or partial.
                            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("html/catalog/categories_new.html")));

                            // do reading, usually loop until end of file reading
                            String mLine;
                            while ((mLine = reader.readLine()) != null) {
                                categoryContent += mLine;
                            }
                        } catch (IOException e) {
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                        if(category != null){
                            // Header slider built from the category's image URL, localized title
                            // and subtitle, each HTML-encoded before insertion.
                            String categoryImage = "<div id=\"slider\" style=\"background-image:url("+TextUtils.htmlEncode(category.getJSONObject("categoryImage").getString("imageURL"))+")\" ><div class=\"sliderdesc\"><div class=\"title\" >"+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), category.getString("categoryTitle")))+"</div><div class=\"subtitle\" >"+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), category.getString("categorySubTitle")))+"</div></div></div>";
                            categoryContent = categoryContent.replace("{categoryImage}", categoryImage);
                            String productList = "";
                            String thumbList = "";
                            String titleList = "";
                            String subTitleList = "";
                            String priceList = "";
                            // productArray is replaced here, so later "product=N" alerts refer to
                            // this category's items.
                            productArray = category.getJSONArray("categoryItems");
                            if(productArray != null && productArray.length() > 0){
                                for(int i = 0;i<productArray.length();i++){
                                    JSONObject product = productArray.getJSONObject(i);
                                    // Each list is a comma-separated run of quoted values for the
                                    // template; two items titled Tea and Cake give "Tea","Cake"
                                    // for {titleList}.
                                    titleList += "\""+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), product.getString("itemTitle"))).replace("\"", "\\\"")+"\"";
                                    subTitleList += "\""+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), product.getString("itemSubTitle"))).replace("\"", "\\\"")+"\"";
                                    // Uses the first entry of tableImages, or an empty string when
                                    // the item has no images.
                                    thumbList += "\""+TextUtils.htmlEncode(String.valueOf(product.getJSONArray("tableImages").length() > 0 ? product.getJSONArray("tableImages").get(0) : ""))+"\"";
                                    // A price of "5" with currency "EUR" becomes "5 EUR"; a null
                                    // itemPrice gives an empty string for that slot, keeping the
                                    // lists aligned by index.
                                    priceList += "\""+ TextUtils.htmlEncode((!product.isNull("itemPrice") ? product.getString("itemPrice").replace("\"", "\\\"")+" "+product.getString("currency") : "").replace("\"", "\\\""))+"\"";
                                    // A comma is added only between entries, never after the last
                                    // one.
                                    if(i+1 < productArray.length()){
                                        titleList += ",";
                                        subTitleList += ",";
                                        thumbList += ",";
                                        priceList += ",";
                                    }
                                }
                            }
                            // String.replace substitutes every occurrence of each placeholder in
                            // the template.
                            categoryContent = categoryContent.replace("{title}", TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), category.getString("categoryTitle"))));
                            categoryContent = categoryContent.replace("{productList}", productList);
                            categoryContent = categoryContent.replace("{thumbList}", thumbList);
                            categoryContent = categoryContent.replace("{titleList}", titleList);
                            categoryContent = categoryContent.replace("{subTitleList}", subTitleList);
                            categoryContent = categoryContent.replace("{priceList}", priceList);
                            // Placeholder texts come from string resources, so they follow the
                            // app's locale.
                            categoryContent = categoryContent.replace("{loading}", getResources().getString(R.string.loading));
                            categoryContent = categoryContent.replace("{no_results_found}", getResources().getString(R.string.no_results_found));
                            categoryContent = categoryContent.replace("{no_product}", getResources().getString(R.string.no_products));
                            // Pushed before loading, so the back key can return from this category
                            // to the page under it.
                            backList.add(categoryContent);
                            WebSettings webSettings = mWebView.getSettings();
                            webSettings.setDefaultTextEncodingName("utf-8");
                            // The asset catalog folder is the base URL, so relative links inside
                            // the template resolve against bundled files.
                            mWebView.loadDataWithBaseURL("file:///android_asset/html/catalog/", categoryContent, "text/html", "utf-8", "file:///android_asset/html/catalog/");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Marked as handled even when building failed, so the default alert dialog is
                    // not shown.
                    status = true;
                }else if(message.contains("product=")){
                    try {
                        int productNo = Integer.parseInt(message.replace("product=", ""));
                        // Uses the productArray set by the last category page; the index comes
                        // from the message as in the category branch.
                        JSONObject product = productArray.getJSONObject(productNo);
                        result.cancel();
                        productContent = "";
                        BufferedReader reader = null;
                        try {
                            // Same line-by-line read as the category template, into
                            // productContent.
                            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("html/catalog/product.html")));

                            // do reading, usually loop until end of file reading
                            String mLine;
                            while ((mLine = reader.readLine()) != null) {
                                productContent += mLine;
                            }
                        } catch (IOException e) {
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                        if(product != null){

                            // Each image gives one slide linking to a popup with the same index;
                            // two images produce popup0 and popup1.
                            JSONArray images = product.getJSONArray("tableImages");
                            String productSlider = "";
                            String productPopup = "";
                            String productPrice = "";
                            for(int i = 0;i<images.length();i++){
                                productSlider += "<div class=\"swiper-slide\"><a href=\"#popup"+i+"\" data-rel=\"popup\" data-position-to=\"window\"><img class=\"popphoto\" src=\""+TextUtils.htmlEncode(images.getString(i))+"\" ></a></div>";
                                productPopup += "<div data-role=\"popup\" id=\"popup"+i+"\" data-overlay-theme=\"a\" data-theme=\"d\" data-corners=\"false\" class=\"photopopup\"><a href=\"#\" data-rel=\"back\" data-role=\"button\" class=\"ui-btn ui-corner-all ui-shadow ui-btn-a ui-icon-delete ui-btn-icon-notext ui-btn-right\">Close</a><img class=\"popphoto\" src=\""+TextUtils.htmlEncode(images.getString(i))+"\" ></div>";
                            }
                            // The price block appears when the item has a price or a link; the
                            // left block is always opened, and the price inside it is optional.
                            if (!product.isNull("itemLink") || !product.isNull("itemPrice")) {
                                productPrice += "<div id=\"product-currency\" class=\"ui-grid-a\" >" +
                                        "<div class=\"ui-block-a\" style=\"line-height: 25px;margin-top: 10px;\">";
                                if(!product.isNull("itemPrice")){
                                    productPrice += "<div style=\"font-size: 13px;font-weight: bold;\">"+getResources().getString(R.string.product_price)+" : </div><div style=\"font-size: 26px;font-weight: bold;\">"+TextUtils.htmlEncode(product.getString("itemPrice"))+"<span style=\"font-size: 15px;\">"+TextUtils.htmlEncode(product.getString("currency"))+"</span></div>";
                                }
                                productPrice += "</div>";
                                // The buy button, linking to itemLink, is added only when itemLink
                                // is not null.
                                if (!product.isNull("itemLink")) {
                                    productPrice += "<div class=\"ui-block-b\">" +
                                            "<p><a href=\""+TextUtils.htmlEncode(product.getString("itemLink"))+"\" rel=\"external\" data-role=\"button\">"+getResources().getString(R.string.buy)+"</a></p>" +
                                            "</div>";
                                }
                                productPrice += "</div>";
                            }
                            // Title and description are localized and HTML-encoded; slider, popups
                            // and price are inserted as built above.
                            productContent = productContent.replace("{title}",TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), product.getString("itemTitle"))));
                            productContent = productContent.replace("{productSlider}",productSlider);
                            productContent = productContent.replace("{loading}",getResources().getString(R.string.loading));
                            productContent = productContent.replace("{productPopup}",productPopup);
                            productContent = productContent.replace("{productPrice}",productPrice);
                            productContent = productContent.replace("{productDescription}",TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), product.getString("itemDescription"))));
                            // Pushed so that back returns to the category page.
                            backList.add(productContent);
                            WebSettings webSettings = mWebView.getSettings();
                            webSettings.setDefaultTextEncodingName("utf-8");
                            // Same base URL as the other generated pages, so relative asset paths
                            // resolve the same way.
                            mWebView.loadDataWithBaseURL("file:///android_asset/html/catalog/", productContent, "text/html", "utf-8", "file:///android_asset/html/catalog/");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    status = true;
                }else {
                    // Alerts without a catalog command go to the default WebChromeClient handling.
                    status = super.onJsAlert(view, url, message, result);
                }
                return status;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressView.getProgressDialog().setCancelable(true);
                progressView.show();
                // Passing true also clears cached files on disk, not just memory.
                mWebView.clearCache(true);
                super.onProgressChanged(view, newProgress);
                loadingProgressBar.setProgress(newProgress);
                // 100 means the load is complete.
                if (newProgress == 100) {
                    progressView.dismiss();
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                }else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The title is checked for a tag naming the device language, for example "<EN>" when the
        // device language is "en"; if present, that language is passed to the pages, otherwise the
        // app's default language is used.
        try {
            if (jObj.getString("title").contains("<"+app.getDeviceLang().toUpperCase()+">")) {
                // Four page kinds are chosen by substring of screenType: emergency calls, catalog,
                // weather, and a generic page for everything else.
                if(jObj.has("screenType") && jObj.getString("screenType").contains("aveEmergencyCallView")){
                    // The page gets a relative filePath to the app's files, the screen id as
                    // jsonData and the language code.
                    mWebView.loadUrl("file:///android_asset/html/EmergencyCalls.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&jsonData="+screenId+"&lang=" + app.getDeviceLang().toUpperCase());
                } else if (jObj.has("screenType") && jObj.getString("screenType").contains("aveCatalogView")) {
                    // The catalog is built only when connected; offline, a toast is shown and the
                    // hosting activity is finished.
                    if(networkHelper.isConnected()){
                        BufferedReader reader = null;
                        try {
                            // The catalog template is read into catalogContent, which loadUi
                            // cleared beforehand.
                            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("html/catalog/index_new.html")));

                            // do reading, usually loop until end of file reading
                            String mLine;
                            while ((mLine = reader.readLine()) != null) {
                                catalogContent += mLine;
                            }
                        } catch (IOException e) {
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                }
                            }
                        }

                        // If "tableCategories" is missing, the JSONException reaches the outer
                        // catch, which loads the generic page instead.
                        categoryArray = jObj.getJSONArray("tableCategories");
                        String catalogImage = "";
                        // The header slider is added only when catalogImageName is present and not
                        // null; otherwise the placeholder becomes empty.
                        if(jObj.has("catalogImageName") && !jObj.isNull("catalogImageName")){
                            catalogImage = "<div id=\"slider\" style=\"background-image:url("+TextUtils.htmlEncode(jObj.getJSONObject("catalogImageName").getString("imageURL"))+")\" ><div class=\"sliderdesc\"><div class=\"title\" >"+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")))+"</div><div class=\"subtitle\">"+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("subTitle")))+"</div></div></div>";
                        }
                        catalogContent = catalogContent.replace("{catalogImage}", catalogImage);
                        String categoryList = "";
                        String thumbList = "";
                        String titleList = "";
                        String subTitleList = "";
                        // Builds the title, subtitle and thumbnail lists the same way as the
                        // category page, one quoted entry per category in array order.
                        if(categoryArray != null && categoryArray.length() > 0){
                            for(int i = 0;i<categoryArray.length();i++){
                                JSONObject category = categoryArray.getJSONObject(i);
                                titleList += "\""+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), category.getString("categoryTitle"))).replace("\"", "\\\"")+"\"";
                                subTitleList += "\""+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), category.getString("categorySubTitle"))).replace("\"", "\\\"")+"\"";
                                // Thumbnails come from the "catagoryThumbImage" key, spelled as
                                // the JSON provides it.
                                thumbList += "\""+TextUtils.htmlEncode(category.getJSONObject("catagoryThumbImage").getString("imageURL"))+"\"";
                                if(i+1 < categoryArray.length()){
                                    titleList += ",";
                                    subTitleList += ",";
                                    thumbList += ",";
                                }
                            }
                        }
                        catalogContent = catalogContent.replace("{title}", TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title"))));
                        catalogContent = catalogContent.replace("{categoryList}", categoryList);
                        catalogContent = catalogContent.replace("{titleList}", titleList);
                        catalogContent = catalogContent.replace("{subTitleList}", subTitleList);
                        catalogContent = catalogContent.replace("{thumbList}", thumbList);
                        catalogContent = catalogContent.replace("{loading}", getResources().getString(R.string.loading));
                        catalogContent = catalogContent.replace("{no_results_found}", getResources().getString(R.string.no_results_found));
                        catalogContent = catalogContent.replace("{no_categories}", getResources().getString(R.string.no_categories));
                        // The catalog page is the first entry of backList, so it stays at the
                        // bottom of the stack.
                        backList.add(catalogContent);
                        WebSettings webSettings = mWebView.getSettings();
                        webSettings.setDefaultTextEncodingName("utf-8");
                        mWebView.loadDataWithBaseURL("file:///android_asset/html/catalog/", catalogContent, "text/html", "utf-8", "file:///android_asset/html/catalog/");
                    }else {
                        progressView.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                } else if(jObj.has("screenType") && jObj.getString("screenType").contains("aveWeatherView")) {
                    if(networkHelper.isConnected()){
                        // The weather page additionally receives the city from the screen JSON.
                        mWebView.loadUrl("file:///android_asset/html/weather/weather.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&jsonData="+screenId+"&lang=" + app.getDeviceLang().toUpperCase()+"&city="+jObj.getString("city"));
                    }else {
                        progressView.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }else {
                    // Any other screen type loads the generic HTML page with the same query
                    // parameters.
                    mWebView.loadUrl(Constants.Miralio_Preferences_HtmlFilePath + "?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&jsonData="+screenId+"&lang=" + app.getDeviceLang().toUpperCase());
                }
            } else {
                // Same branches as above, but every page receives the app's default language
                // instead of the device language.
                if(jObj.has("screenType") && jObj.getString("screenType").contains("aveEmergencyCallView")){
                    mWebView.loadUrl("file:///android_asset/html/EmergencyCalls.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&jsonData="+screenId+"&lang=" + app.getDefaultLang().toUpperCase());
                }else if(jObj.has("screenType") && jObj.getString("screenType").contains("aveCatalogView")) {
                    if(networkHelper.isConnected()){
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("html/catalog/index_new.html")));

                            // do reading, usually loop until end of file reading
                            String mLine;
                            while ((mLine = reader.readLine()) != null) {
                                catalogContent += mLine;
                            }
                        } catch (IOException e) {
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                }
                            }
                        }

                        categoryArray = jObj.getJSONArray("tableCategories");
                        String catalogImage = "";
                        if(jObj.has("catalogImageName") && !jObj.isNull("catalogImageName")){
                            catalogImage = "<div id=\"slider\" style=\"background-image:url("+TextUtils.htmlEncode(jObj.getJSONObject("catalogImageName").getString("imageURL"))+")\" ><div class=\"sliderdesc\"><div class=\"title\" >"+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title")))+"</div><div class=\"subtitle\">"+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("subTitle")))+"</div></div></div>";
                        }
                        catalogContent = catalogContent.replace("{catalogImage}", catalogImage);
                        String categoryList = "";
                        String thumbList = "";
                        String titleList = "";
                        String subTitleList = "";
                        if(categoryArray != null && categoryArray.length() > 0){
                            for(int i = 0;i<categoryArray.length();i++){
                                JSONObject category = categoryArray.getJSONObject(i);
                                titleList += "\""+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), category.getString("categoryTitle"))).replace("\"", "\\\"")+"\"";
                                subTitleList += "\""+TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), category.getString("categorySubTitle"))).replace("\"", "\\\"")+"\"";
                                thumbList += "\""+TextUtils.htmlEncode(category.getJSONObject("catagoryThumbImage").getString("imageURL"))+"\"";
                                if(i+1 < categoryArray.length()){
                                    titleList += ",";
                                    subTitleList += ",";
                                    thumbList += ",";
                                }
                            }
                        }
                        catalogContent = catalogContent.replace("{title}", TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), jObj.getString("title"))));
                        catalogContent = catalogContent.replace("{categoryList}", categoryList);
                        catalogContent = catalogContent.replace("{titleList}", titleList);
                        catalogContent = catalogContent.replace("{subTitleList}", subTitleList);
                        catalogContent = catalogContent.replace("{thumbList}", thumbList);
                        catalogContent = catalogContent.replace("{loading}", getResources().getString(R.string.loading));
                        catalogContent = catalogContent.replace("{no_results_found}", getResources().getString(R.string.no_results_found));
                        catalogContent = catalogContent.replace("{no_categories}", getResources().getString(R.string.no_categories));
                        backList.add(catalogContent);
                        WebSettings webSettings = mWebView.getSettings();
                        webSettings.setDefaultTextEncodingName("utf-8");
                        mWebView.loadDataWithBaseURL("file:///android_asset/html/catalog/", catalogContent, "text/html", "utf-8", "file:///android_asset/html/catalog/");
                    }else {
                        progressView.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }else if(jObj.has("screenType") && jObj.getString("screenType").contains("aveWeatherView")) {
                    if(networkHelper.isConnected()){
                        mWebView.loadUrl("file:///android_asset/html/weather/weather.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&jsonData="+screenId+"&lang=" + app.getDefaultLang().toUpperCase()+"&city="+jObj.getString("city"));
                    }else {
                        progressView.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }else {
                    // Generic page with the default language.
                    mWebView.loadUrl(Constants.Miralio_Preferences_HtmlFilePath+"?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&jsonData="+screenId+"&lang=" + app.getDefaultLang().toUpperCase());
                }
            }
            // Installed only when page selection threw nothing; after an exception no back-key
            // listener is set here.
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Acts when the back key is released; the down event is not consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
                        mWebView.stopLoading();
                        // With two or more pages, the entry below the current one is reloaded and
                        // then the top is removed; [catalog, category, product] reloads the
                        // category and leaves [catalog, category].
                        if(!backList.isEmpty() && backList.size() > 1){
                            mWebView.loadDataWithBaseURL("file:///android_asset/html/catalog/", backList.get(backList.size()-2), "text/html", "utf-8", "");
                            backList.remove(backList.size()-1);
                            // When only the first page is left, WebView history is cleared so it
                            // holds no earlier entries.
                            if(backList.size() <= 1){
                                mWebView.clearHistory();
                            }
                        }else {
                            // With one page or none, the WebView is torn down before the activity
                            // handles back.
                            mWebView.removeAllViews();
                            mWebView.destroy();
                            getActivity().onBackPressed();

                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        } catch (Exception e) {
            // Any exception while choosing or building the page falls back to the generic page
            // with the device language.
            mWebView.loadUrl(Constants.Miralio_Preferences_HtmlFilePath+"?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&jsonData="+screenId+"&lang=" + app.getDeviceLang().toUpperCase());
        }

    }
}
