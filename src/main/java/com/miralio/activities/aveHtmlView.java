/*
 * Shows one app screen in a WebView, using the screen JSON passed as the string extra "jObj" and
 * the int extra "screenId". When online, it asks the downloader for the screen JSON and its
 * images, then writes the intent's JSON to "<screenId>.json" in private storage. The screenType
 * then picks the page. Emergency-call, weather and the generic screen load asset or configured
 * HTML files, with the screen id and a language in the query string. A catalog page is built in
 * Java by filling placeholders in asset templates. On the catalog, the page raises
 * alert("category=N") or alert("product=N"), which onJsAlert turns into a new generated page. Each
 * generated page is pushed on backList, and onBackPressed pops that stack before it closes the
 * activity.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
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
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.ScreenHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON arrays are shared between onCreate and the JavaScript alert handler. categoryArray is
 * set while the catalog page is built, and productArray is set when a category is opened. A
 * product alert can therefore only be served after a category page has been opened.
 */
public class aveHtmlView extends AveActivity {
    WebView mWebView;
    WebViewClient wvClient;
    /**
     * These helpers are created during instance initialisation, with the activity passed in before
     * onCreate has run.
     */
    private NetworkHelper networkHelper = new NetworkHelper(this);
    public ScreenHelper screenHelper =  new ScreenHelper(this);
    public FileDownloader fileDownloader = new FileDownloader();
    public JSONParser jParser = new JSONParser();
    RelativeLayout webLayout;
    /**
     * Starts empty, and the catalog branch appends the template lines to it. It therefore holds
     * the filled index page once that branch has run.
     */
    private String catalogContent = "";
    private String categoryContent = "";
    private String productContent = "";
    /**
     * Stack of generated HTML pages, one per catalog level shown. After opening the catalog, a
     * category and then a product, it holds three pages in that order, and each back press removes
     * the last one.
     */
    private ArrayList<String> backList = new ArrayList<String>();
    private MiraLioApplication app;
    /**
     * Holds the catalog's tableCategories; the alert "category=N" reads entry N.
     */
    public JSONArray categoryArray;
    /**
     * Holds the categoryItems of the most recently opened category; the alert "product=N" reads
     * entry N.
     */
    public JSONArray productArray;
    public JSONArray jsonArray;
    @SuppressLint({"ResourceAsColor", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        // The progress view is shown before any loading starts. It is dismissed when a page
        // finishes, when progress reaches 100, or when an offline catalog or weather screen closes
        // the activity.
        progressView = new ProgressView(this);
        progressView.show();

        webLayout = (RelativeLayout) findViewById(R.id.web_layout);
        this.app = (MiraLioApplication) this.getApplication();
        // getExtras() must not be null here. If the intent carries no "screenId", getInt returns
        // 0, so the file name and the query parameters use 0.
        final int screenId = getIntent().getExtras()
                .getInt("screenId");
        mWebView = (WebView) findViewById(R.id.web_view);

        // Getting json file from last activity.
            try {
            // A JSONException here is only logged, and the code below still reads jObj.
            jObj = new JSONObject(getIntent().getStringExtra("jObj"));
                // The toolbar shows the localized form of the JSON title. Its navigation button
                // calls onBackPressed, so it walks the same backList stack as the hardware back
                // key.
                setToolbarTitle(getLocalizedTitle(this, jObj.getString("title")));
                if(getSupportActionBar() != null) {
                    Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_top);
                    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Checking internet connection.
        if (networkHelper.isConnected()) {
            // The download, the stage handling, the analytics, the ad margin and the save to
            // storage all run only when online. Offline, the JSON from the intent is used as it is
            // and nothing is written.
            try {
                // Downloading json file from server.
                fileDownloader.downloadJsonFromId(String.valueOf(screenId), this, networkHelper.isConnected());

                // In stage builds, the intent's "jObj" extra is replaced by the local copy read by
                // screen id, and a refresh button is added to webLayout with that intent.
                // Analytics and the ad margin are skipped in this case.
                if (Constants.MiraLio_Stage) {
                    Intent last = getIntent();

                    last.putExtra("jObj",
                            jParser
                                    .getJSONFromLocalByID(context,
                                            Integer.toString(screenId),
                                            true,
                                            networkHelper
                                                    .isConnected(), false).toString());

                    // Setting errorrefresh
                    // button.
                    setRelativeLayoutRefreshButton(
                            context, webLayout,
                            last, this);

                } else {
                    // Reports the screen view with the localized title and the activity's simple
                    // class name.
                    ScreenDisplayStats(
                            this,
                            getLocalizedTitle(this, jObj.getString("title"))
                            , this.getClass().getSimpleName());
                    // Setting analytics.
                    if (app.getTracker() != null) {

                        // The tracker view name is the class name, " - " and the localized title,
                        // for example "aveHtmlView - News".
                        app.getTracker().sendView(
                                this.getClass().getSimpleName()
                                        + " - "
                                        + getLocalizedTitle(this, jObj.getString("title")));
                    }
                    // Leaving room at the bottom of the webview
                    // for the ad banner.
                    if (app.getIsAdEnabled()) {
                        // The bottom margin comes from getHeightForDevice(50), so the space scales
                        // with the device. This runs only when ads are enabled, matching the
                        // banner that onResume adds to webLayout.
                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mWebView
                                .getLayoutParams();
                        relativeParams.setMargins(0, 0, 0,
                                getHeightForDevice(50));
                        mWebView.setLayoutParams(relativeParams);
                    }

                }

                // If screenType is not catalogView then,
                // downloading json images.
                if (!jObj.has("screenType") || !jObj.getString("screenType").equals("aveCatalogView")) {
                    // Catalog screens skip the image download. Their generated HTML refers to
                    // images by the imageURL values in the JSON.
                    fileDownloader.getJSONImages(jObj, this);
                }
                // Parsing json file to write a string for
                // saving json file from it.
                String jsonList = jObj.toString();

                // Saving json file to phone.
                try {
                    // The file is named after the screen id, so screen 42 is written to "42.json".
                    // MODE_PRIVATE without append replaces any earlier copy. The content is jObj
                    // as received in the intent.
                    FileOutputStream fos = context
                            .openFileOutput(String.valueOf(screenId)
                                    + ".json",
                                    Context.MODE_PRIVATE);
                    // OutputStreamWriter uses the platform default charset. Closing the writer
                    // also closes the underlying file stream.
                    Writer out = new OutputStreamWriter(fos);
                    out.write(jsonList);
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

        }

        // Shows the progress view at the start of each page load and dismisses it when the page
        // finishes, including pages generated from data.
        wvClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Made cancelable so that a slow load can be dismissed by the user.
                progressView.getProgressDialog().setCancelable(true);
                progressView.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.dismiss();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {

                // Both this override and onLoadResource only defer to the default WebViewClient
                // behaviour.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https URLs return false, so the WebView loads them itself. Any other
                // scheme, such as tel: or mailto:, is handed to the system as ACTION_VIEW, and
                // true stops the WebView from loading it.
                boolean returnValue = false;

                if (url.startsWith("http:") || url.startsWith("https:")){
                    returnValue = false;
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the scheme, the error is logged and the link is
                        // still reported as handled, so the WebView stays on the current page.
                        e.printStackTrace();
                    }
                    returnValue = true;
                }
                return returnValue;
            }
        };

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Below Jelly Bean, the background is set to black with alpha 1 of 255, which is
            // almost fully transparent.
            mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }
        // JavaScript must stay on, because catalog pages ask for navigation through alert(), which
        // onJsAlert intercepts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport is off and overview mode is on, so pages are laid out to the screen width.
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);

        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.getSettings().setDisplayZoomControls(false);
        // DOM storage is enabled for the local HTML pages that use it.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(wvClient);

        // The thin progress bar from the layout is driven by onProgressChanged below.
        final ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Alerts serve as a message channel. A message containing "category=" or "product="
            // builds and loads a new page and returns true. Any other message falls through to the
            // default alert handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Catalog view -> Open categories
                if (message.contains("category=")) {
                    String category = message;
                    // Only the prefix is removed, so "category=2" becomes "2" and opens entry 2 of
                    // categoryArray. If the index is outside the array, getJSONObject throws a
                    // JSONException, which is logged.
                    category = category.replace("category=", "");
                    try {
                        int categoryNo = Integer.parseInt(category);
                        JSONObject childJSONObject = categoryArray
                                .getJSONObject(categoryNo);

                        // Cancelling the result ends the JavaScript alert call without showing a
                        // dialog before the new page is loaded.
                        result.cancel();

                        // Reset before reading, because categoryContent is a field and would
                        // otherwise still hold the previous category page.
                        categoryContent = "";
                        BufferedReader bufferedReader = null;
                        try {
                            // readLine drops line breaks, so the template lines are joined with no
                            // separator. If an IOException occurs, it is ignored and the template
                            // is used as far as it was read.
                            bufferedReader = new BufferedReader(
                                    new InputStreamReader(getAssets().open(
                                            "html/catalog/categories_new.html")));

                            String readLine = "";
                            while ((readLine = bufferedReader.readLine()) != null) {
                                categoryContent += readLine;
                            }
                        } catch (IOException e) {

                        } finally {
                            if (bufferedReader != null) {
                                try {
                                    bufferedReader.close();
                                } catch (IOException e) {

                                }
                            }
                        }

                        if (childJSONObject != null) {
                            JSONObject categoryImageObject = childJSONObject
                                    .getJSONObject("categoryImage");
                            // Builds the category header block. The image URL, title and subtitle
                            // are HTML-encoded before they are placed into the markup.
                            String categoryImage = "<div id=\"slider\" style=\"background-image:url("
                                    + TextUtils.htmlEncode(categoryImageObject.getString("imageURL"))
                                    + ")\" ><div class=\"sliderdesc\">"
                                    + "<div class=\"title\" >"
                                    + TextUtils.htmlEncode(getLocalizedTitle(context, childJSONObject.getString("categoryTitle")))
                                    + "</div>"
                                    + "<div class=\"subtitle\" >"
                                    + TextUtils.htmlEncode(getLocalizedTitle(context, childJSONObject.getString("categorySubTitle")))
                                    + "</div></div></div>";
                            categoryContent = categoryContent.replace(
                                    "{categoryImage}", categoryImage);
                            String productList = "";
                            String thumbList = "";
                            String titleList = "";
                            String subTitleList = "";
                            String priceList = "";

                            // Replaces productArray with this category's items, so later
                            // "product=N" alerts index into the most recently opened category.
                            productArray = childJSONObject
                                    .getJSONArray("categoryItems");

                            if (productArray != null && productArray.length() > 0) {
                                // Each list becomes comma-separated quoted strings. For two items
                                // titled A and B, titleList is "A","B". The check i + 1 < length
                                // puts commas only between items, so no list ends with a comma.
                                // With no items, every list stays empty.
                                for (int i = 0; i < productArray.length(); i++) {
                                    JSONObject productListObject = productArray
                                            .getJSONObject(i);
                                    titleList += "\""
                                            + TextUtils.htmlEncode(getLocalizedTitle(context, productListObject.getString("itemTitle"))).replace("\"",
                                            "\\\"") + "\"";
                                    subTitleList += "\""
                                            + TextUtils.htmlEncode(getLocalizedTitle(context, productListObject.getString("itemSubTitle"))).replace("\"",
                                            "\\\"") + "\"";
                                    // The thumbnail is the first entry of tableImages, or an empty
                                    // string when that array is empty.
                                    thumbList += "\""
                                            + TextUtils.htmlEncode(String.valueOf(productListObject.getJSONArray("tableImages").length() > 0 ? productListObject
                                            .getJSONArray("tableImages")
                                            .get(0) : "")) + "\"";
                                    // The price is itemPrice, a space and currency, for example
                                    // "9.99 EUR". It is empty when itemPrice is null.
                                    priceList += "\""
                                            + TextUtils.htmlEncode((!productListObject
                                            .isNull("itemPrice") ? productListObject.getString(
                                            "itemPrice").replace("\"", "\\\"")
                                            + " "
                                            + productListObject
                                            .getString("currency") : "")
                                            .replace("\"", "\\\"")) + "\"";
                                    if (i + 1 < productArray.length()) {
                                        titleList += ",";
                                        subTitleList += ",";
                                        thumbList += ",";
                                        priceList += ",";
                                    }
                                }
                            }

                            // String.replace substitutes every occurrence of each placeholder. A
                            // placeholder that is absent from the template leaves the page
                            // unchanged.
                            categoryContent = categoryContent.replace("{title}",
                                    TextUtils.htmlEncode(getLocalizedTitle(context, childJSONObject.getString("categoryTitle"))));
                            categoryContent = categoryContent.replace(
                                    "{productList}", productList);
                            categoryContent = categoryContent.replace(
                                    "{thumbList}", thumbList);
                            categoryContent = categoryContent.replace(
                                    "{titleList}", titleList);
                            categoryContent = categoryContent.replace(
                                    "{subTitleList}", subTitleList);
                            categoryContent = categoryContent.replace(
                                    "{priceList}", priceList);
                            // The loading, no-results and no-products texts come from string
                            // resources, so the page follows the app's resource locale.
                            categoryContent = categoryContent.replace(
                                    "{loading}", getResources().getString(R.string.loading));
                            categoryContent = categoryContent.replace(
                                    "{no_results_found}", getResources().getString(R.string.no_results_found));
                            categoryContent = categoryContent.replace(
                                    "{no_product}", getResources().getString(R.string.no_products));

                            // Pushed before loading, so that onBackPressed can return to this
                            // category page from a product page.
                            backList.add(categoryContent);
                            WebSettings settings = mWebView.getSettings();
                            settings.setDefaultTextEncodingName("utf-8");
                            // The page is loaded as data with the catalog asset folder as its base
                            // URL. Relative script, style and image paths in the template then
                            // resolve inside html/catalog/.
                            mWebView.loadDataWithBaseURL(
                                    "file:///android_asset/html/catalog/",
                                    categoryContent, "text/html", "utf-8",
                                    "file:///android_asset/html/catalog/");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return true;
                } else if (message.contains("product=")) {
                    String product = message;
                    product = product.replace("product=", "");
                    try {
                        // "product=3" opens entry 3 of productArray. This requires a category to
                        // have been opened first, because productArray is only set there.
                        int productNo = Integer.parseInt(product);
                        JSONObject childJSONObject = productArray
                                .getJSONObject(productNo);

                        result.cancel();

                        // Cleared for the same reason as categoryContent: the field still holds
                        // the previous product page.
                        productContent = "";
                        BufferedReader bufferedReader = null;
                        try {
                            bufferedReader = new BufferedReader(
                                    new InputStreamReader(getAssets().open(
                                            "html/catalog/product.html")));

                            String readLine = "";
                            while ((readLine = bufferedReader.readLine()) != null) {
                                productContent += readLine;
                            }
                        } catch (IOException e) {

                        } finally {
                            if (bufferedReader != null) {
                                try {
                                    bufferedReader.close();
                                } catch (IOException e) {

                                }
                            }
                        }

                        if (childJSONObject != null) {
                            JSONArray productImagesArray = childJSONObject
                                    .getJSONArray("tableImages");
                            String productSlider = "";
                            String productPopup = "";
                            String productPrice = "";
                            // One slide and one popup are built per image and linked by index.
                            // Image 0 gives a slide linking to "#popup0" and a popup with id
                            // "popup0". With no images, both strings stay empty.
                            for (int i = 0; i < productImagesArray.length(); i++) {
                                productSlider += "<div class=\"swiper-slide\"><a href=\"#popup"
                                        + i
                                        + "\" data-rel=\"popup\" data-position-to=\"window\"><img class=\"popphoto\" src=\""
                                        + TextUtils.htmlEncode(productImagesArray.getString(i)) + "\" ></a></div>";
                                productPopup += "<div data-role=\"popup\" id=\"popup"
                                        + i
                                        + "\" data-overlay-theme=\"a\" data-theme=\"d\" data-corners=\"false\" class=\"photopopup\">"
                                        + "<a href=\"#\" data-rel=\"back\" data-role=\"button\" class=\"ui-btn ui-corner-all ui-shadow ui-btn-a ui-icon-delete ui-btn-icon-notext ui-btn-right\">Close</a><img class=\"popphoto\" src=\""
                                        + TextUtils.htmlEncode(productImagesArray.getString(i)) + "\" ></div>";
                            }

                            // The price block is emitted only when a price or a link exists. Its
                            // left cell holds price and currency when itemPrice is set. The right
                            // cell holds a buy button to itemLink when that is set. With neither,
                            // {productPrice} becomes empty.
                            if (!childJSONObject.isNull("itemLink") || !childJSONObject.isNull("itemPrice")) {
                                productPrice += "<div id=\"product-currency\" class=\"ui-grid-a\" ><div class=\"ui-block-a\" style=\"line-height: 25px;margin-top: 10px;\">";
                                if (!childJSONObject.isNull("itemPrice")) {
                                    productPrice += "<div style=\"font-size: 13px;font-weight: bold;\">"
                                            + getResources().getString(R.string.product_price) + " : "
                                            + "</div>" + "<div style=\"font-size: 26px;font-weight: bold;\">"
                                            + TextUtils.htmlEncode(childJSONObject.getString("itemPrice")) + "<span style=\"font-size: 15px;\">"
                                            + TextUtils.htmlEncode(childJSONObject.getString("currency")) + "</span></div>";
                                }
                                productPrice += "</div>";
                                if (!childJSONObject.isNull("itemLink")) {

                                    productPrice += "<div class=\"ui-block-b\"><p><a href=\""
                                            + TextUtils.htmlEncode(childJSONObject.getString("itemLink"))
                                            + "\" rel=\"external\" data-role=\"button\">" +
                                            getResources().getString(R.string.buy) + "</a></p></div>";
                                }
                                productPrice += "</div>";
                            }

                            productContent = productContent.replace("{title}",
                                    TextUtils.htmlEncode(getLocalizedTitle(context, childJSONObject.getString("itemTitle"))));
                            productContent = productContent.replace(
                                    "{productSlider}", productSlider);
                            productContent = productContent.replace("{loading}", getResources().getString(R.string.loading));
                            productContent = productContent.replace(
                                    "{productPopup}", productPopup);
                            productContent = productContent.replace(
                                    "{productPrice}", productPrice);
                            // The description is localized and then HTML-encoded, so markup in the
                            // JSON text is shown as plain text.
                            productContent = productContent.replace(
                                    "{productDescription}", TextUtils.htmlEncode(getLocalizedTitle(context,
                                            childJSONObject.getString("itemDescription"))));

                            // Pushed on top of the category page, so back from here reloads the
                            // category.
                            backList.add(productContent);
                            WebSettings settings = mWebView.getSettings();
                            settings.setDefaultTextEncodingName("utf-8");
                            mWebView.loadDataWithBaseURL(
                                    "file:///android_asset/html/catalog/",
                                    productContent, "text/html", "utf-8",
                                    "file:///android_asset/html/catalog/");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Clears the WebView cache, including disk files, on every progress update.
                mWebView.clearCache(true);

                // The action bar takes the page's title, unless it is null, empty, starts with "&"
                // or contains ".html". This uses getActionBar rather than the support toolbar, so
                // nothing changes when that bar is null.
                if (view.getTitle() != null && view.getTitle() != ""
                        && !view.getTitle().isEmpty()
                        && !view.getTitle().startsWith("&")
                        && !view.getTitle().contains(".html")) {
                    if (getActionBar() != null) {
                        getActionBar().setDisplayShowHomeEnabled(false);
                        getActionBar().setTitle(view.getTitle());
                        getActionBar().setBackgroundDrawable(new ColorDrawable(app.getActionBarColor()));
                        centerActionBarTitle(aveHtmlView.this);
                    }
                }

                super.onProgressChanged(view, newProgress);
                loadingProgressBar.setProgress(newProgress);

                // At 100 the progress view is dismissed and the bar is hidden; any lower value
                // shows the bar again.
                if (newProgress == 100) {
                    progressView.dismiss();
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }

        });

        try {
           // The language is chosen from a marker in the raw title: with device language "en", the
           // title must contain "<EN>". When it does, every page gets the device language.
           // Otherwise, the else branch gives every page the app's default language.
           if( jObj.getString("title").contains("<" + app.getDeviceLang().toUpperCase() + ">")) {
               if (jObj.has("screenType") && jObj.getString("screenType").contains(
                       "aveEmergencyCallView")) {
                   // The emergency page gets the storage folder as a relative filePath, the screen
                   // id as jsonData, and the upper-cased language code.
                   mWebView.loadUrl("file:///android_asset/html/EmergencyCalls.html?filePath=../.."
                           + Constants.Miralio_Preferences_FilePath + "/&jsonData=" + screenId
                           + "&lang="
                           + app.getDeviceLang().toUpperCase());

               } else if (jObj.has("screenType") && jObj.getString("screenType").contains(
                       "aveCatalogView")) {
                   // The catalog is only built online. Offline, the progress view is dismissed, a
                   // toast is shown and the activity finishes.
                   if (networkHelper.isConnected()) {
                       // Adding catalog html file to mWebView.
                       BufferedReader bufferedReader = null;
                       try {
                           bufferedReader = new BufferedReader(
                                   new InputStreamReader(getAssets().open("html/catalog/index_new.html")));

                           String readLine = "";
                           while ((readLine = bufferedReader.readLine()) != null) {
                               // Appends to the field, which starts empty, so the index template
                               // is read into it once.
                               catalogContent += readLine;
                           }
                       } catch (IOException e) {

                       } finally {
                           if (bufferedReader != null) {
                               try {
                                   bufferedReader.close();
                               } catch (IOException e) {

                               }
                           }
                       }

                       // getJSONArray throws when "tableCategories" is missing. That jumps to the
                       // catch at the end, which loads the generic page instead.
                       categoryArray = jObj.getJSONArray("tableCategories");
                       String catalogImage = "", categoryList = "", thumbList = "", titleList = "", subTitleList = "";
                       // The header image block is optional. Without a non-null
                       // "catalogImageName", {catalogImage} is replaced by an empty string.
                       if (jObj.has("catalogImageName")
                               && !jObj.isNull("catalogImageName")) {
                           JSONObject catalogImageObject = jObj
                                   .getJSONObject("catalogImageName");
                           catalogImage = "<div id=\"slider\" style=\"background-image:url("
                                   + TextUtils.htmlEncode(catalogImageObject.getString("imageURL"))
                                   + ")\" ><div class=\"sliderdesc\">"
                                   + "<div class=\"title\" >"
                                   + TextUtils.htmlEncode(getLocalizedTitle(this, jObj.getString("title")))
                                   + "</div>"
                                   + "<div class=\"subtitle\">"
                                   + TextUtils.htmlEncode(getLocalizedTitle(this, jObj.getString("subTitle")))
                                   + "</div></div></div>";
                       }
                       catalogContent = catalogContent.replace(
                               "{catalogImage}", catalogImage);
                       if (categoryArray != null && categoryArray.length() > 0) {
                           // Uses the same quoted, comma-separated format as the category page.
                           // Three categories give three entries in each of titleList,
                           // subTitleList and thumbList.
                           for (int i = 0; i < categoryArray.length(); i++) {
                               JSONObject categoryListObject = categoryArray
                                       .getJSONObject(i);
                               titleList += "\""
                                       + TextUtils.htmlEncode(getLocalizedTitle(this, categoryListObject.getString("categoryTitle")))
                                       .replace("\"", "\\\"") + "\"";
                               subTitleList += "\""
                                       + TextUtils.htmlEncode(getLocalizedTitle(this,
                                       categoryListObject.getString("categorySubTitle")))
                                       .replace("\"", "\\\"") + "\"";
                               // Each category's thumbnail is the imageURL of its thumbnail
                               // object. A missing object throws, and the generic page is loaded
                               // instead.
                               thumbList += "\""
                                       + TextUtils.htmlEncode(categoryListObject.getJSONObject(
                                       "catagoryThumbImage").getString(
                                       "imageURL")) + "\"";
                               if (i + 1 < categoryArray.length()) {
                                   titleList += ",";
                                   subTitleList += ",";
                                   thumbList += ",";
                               }
                           }
                       }

                       // Fills the title and the list placeholders, then the localized status
                       // texts. This mirrors the filling of the category template.
                       catalogContent = catalogContent.replace("{title}",
                               TextUtils.htmlEncode(getLocalizedTitle(this, jObj.getString("title"))));
                       catalogContent = catalogContent.replace("{categoryList}",
                               categoryList);
                       catalogContent = catalogContent.replace("{titleList}",
                               titleList);
                       catalogContent = catalogContent.replace("{subTitleList}",
                               subTitleList);
                       catalogContent = catalogContent.replace("{thumbList}",
                               thumbList);
                       catalogContent = catalogContent.replace("{loading}",
                               getResources().getString(R.string.loading));
                       catalogContent = catalogContent.replace("{no_results_found}",
                               getResources().getString(R.string.no_results_found));
                       catalogContent = catalogContent.replace("{no_categories}",
                               getResources().getString(R.string.no_categories));

                       // The catalog page goes to the bottom of backList. When only this page
                       // remains, onBackPressed closes the activity.
                       backList.add(catalogContent);
                       WebSettings settings = mWebView.getSettings();
                       settings.setDefaultTextEncodingName("utf-8");
                       mWebView.loadDataWithBaseURL(
                               "file:///android_asset/html/catalog/",
                               catalogContent, "text/html", "utf-8",
                               "file:///android_asset/html/catalog/");
                   } else {
                       progressView.dismiss();
                       Toast.makeText(getApplicationContext(),
                               getResources().getString(R.string.please_check_your_internet_connection),
                               Toast.LENGTH_LONG).show();
                       finish();
                   }
               } else if (jObj.has("screenType") && jObj.getString("screenType").contains(
                       "aveWeatherView")) {
                   if (networkHelper.isConnected()) {
                       // The weather page also receives the JSON "city" value. getString throws if
                       // it is missing, which falls back to the generic page.
                       mWebView.loadUrl("file:///android_asset/html/weather/weather.html?filePath=../.."
                               + Constants.Miralio_Preferences_FilePath + "/&jsonData=" + screenId
                               + "&lang="
                               + app.getDeviceLang().toUpperCase() + "&city=" + jObj.getString("city"));

                   } else {
                       progressView.dismiss();
                       Toast.makeText(getApplicationContext(),
                               getResources().getString(R.string.please_check_your_internet_connection),
                               Toast.LENGTH_LONG).show();
                       finish();
                   }

               } else {
                   // The generic screen loads the configured HTML file path, with the same
                   // filePath, jsonData and lang parameters.
                   mWebView.loadUrl(Constants.Miralio_Preferences_HtmlFilePath
                           + "?filePath=../.." + Constants.Miralio_Preferences_FilePath
                           + "/&jsonData=" + screenId
                           + "&lang=" + app.getDeviceLang().toUpperCase());
               }
           }else{
               // Same dispatch as the branch above, except that every page gets
               // app.getDefaultLang() instead of the device language.
               if (jObj.has("screenType") && jObj.getString("screenType").contains(
                       "aveEmergencyCallView")) {
                   mWebView.loadUrl("file:///android_asset/html/EmergencyCalls.html?filePath=../.."
                           + Constants.Miralio_Preferences_FilePath + "/&jsonData=" + screenId
                           + "&lang="
                           + app.getDefaultLang().toUpperCase());

               } else if (jObj.has("screenType") && jObj.getString("screenType").contains(
                       "aveCatalogView")) {
                   if (networkHelper.isConnected()) {
                       // Adding catalog html file to mWebView.
                       BufferedReader bufferedReader = null;
                       try {
                           bufferedReader = new BufferedReader(
                                   new InputStreamReader(getAssets().open("html/catalog/index_new.html")));

                           String readLine = "";
                           while ((readLine = bufferedReader.readLine()) != null) {
                               catalogContent += readLine;
                           }
                       } catch (IOException e) {

                       } finally {
                           if (bufferedReader != null) {
                               try {
                                   bufferedReader.close();
                               } catch (IOException e) {

                               }
                           }
                       }

                       // Sets categoryArray for the alert handler, exactly as in the
                       // device-language branch.
                       categoryArray = jObj.getJSONArray("tableCategories");
                       String catalogImage = "", categoryList = "", thumbList = "", titleList = "", subTitleList = "";
                       if (jObj.has("catalogImageName")
                               && !jObj.isNull("catalogImageName")) {
                           JSONObject catalogImageObject = jObj
                                   .getJSONObject("catalogImageName");
                           catalogImage = "<div id=\"slider\" style=\"background-image:url("
                                   + TextUtils.htmlEncode(catalogImageObject.getString("imageURL"))
                                   + ")\" ><div class=\"sliderdesc\">"
                                   + "<div class=\"title\" >"
                                   + TextUtils.htmlEncode(getLocalizedTitle(this, jObj.getString("title")))
                                   + "</div>"
                                   + "<div class=\"subtitle\">"
                                   + TextUtils.htmlEncode(getLocalizedTitle(this, jObj.getString("subTitle")))
                                   + "</div></div></div>";
                       }
                       catalogContent = catalogContent.replace(
                               "{catalogImage}", catalogImage);
                       if (categoryArray != null && categoryArray.length() > 0) {
                           for (int i = 0; i < categoryArray.length(); i++) {
                               JSONObject categoryListObject = categoryArray
                                       .getJSONObject(i);
                               titleList += "\""
                                       + TextUtils.htmlEncode(getLocalizedTitle(this, categoryListObject.getString("categoryTitle")))
                                       .replace("\"", "\\\"") + "\"";
                               subTitleList += "\""
                                       + TextUtils.htmlEncode(getLocalizedTitle(this,
                                       categoryListObject.getString("categorySubTitle")))
                                       .replace("\"", "\\\"") + "\"";
                               thumbList += "\""
                                       + TextUtils.htmlEncode(categoryListObject.getJSONObject(
                                       "catagoryThumbImage").getString(
                                       "imageURL")) + "\"";
                               if (i + 1 < categoryArray.length()) {
                                   titleList += ",";
                                   subTitleList += ",";
                                   thumbList += ",";
                               }
                           }
                       }

                       catalogContent = catalogContent.replace("{title}",
                               TextUtils.htmlEncode(getLocalizedTitle(this, jObj.getString("title"))));
                       catalogContent = catalogContent.replace("{categoryList}",
                               categoryList);
                       catalogContent = catalogContent.replace("{titleList}",
                               titleList);
                       catalogContent = catalogContent.replace("{subTitleList}",
                               subTitleList);
                       catalogContent = catalogContent.replace("{thumbList}",
                               thumbList);
                       catalogContent = catalogContent.replace("{loading}",
                               getResources().getString(R.string.loading));
                       catalogContent = catalogContent.replace("{no_results_found}",
                               getResources().getString(R.string.no_results_found));
                       catalogContent = catalogContent.replace("{no_categories}",
                               getResources().getString(R.string.no_categories));

                       // Pushed as the bottom page of the stack, as in the device-language branch.
                       backList.add(catalogContent);
                       WebSettings settings = mWebView.getSettings();
                       settings.setDefaultTextEncodingName("utf-8");
                       mWebView.loadDataWithBaseURL(
                               "file:///android_asset/html/catalog/",
                               catalogContent, "text/html", "utf-8",
                               "file:///android_asset/html/catalog/");
                   } else {
                       progressView.dismiss();
                       Toast.makeText(getApplicationContext(),
                               getResources().getString(R.string.please_check_your_internet_connection),
                               Toast.LENGTH_LONG).show();
                       finish();
                   }
               } else if (jObj.has("screenType") && jObj.getString("screenType").contains(
                       "aveWeatherView")) {
                   if (networkHelper.isConnected()) {
                       // The weather page gets the default language and the JSON "city" value.
                       mWebView.loadUrl("file:///android_asset/html/weather/weather.html?filePath=../.."
                               + Constants.Miralio_Preferences_FilePath + "/&jsonData=" + screenId
                               + "&lang="
                               + app.getDefaultLang().toUpperCase() + "&city=" + jObj.getString("city"));

                   } else {
                       progressView.dismiss();
                       Toast.makeText(getApplicationContext(),
                               getResources().getString(R.string.please_check_your_internet_connection),
                               Toast.LENGTH_LONG).show();
                       finish();
                   }

               } else {
                   mWebView.loadUrl(Constants.Miralio_Preferences_HtmlFilePath
                           + "?filePath=../.." + Constants.Miralio_Preferences_FilePath
                           + "/&jsonData=" + screenId
                           + "&lang=" + app.getDefaultLang().toUpperCase());
               }
           }
        } catch (Exception ex) {
            // Any exception in the selection above, including missing JSON keys or a null jObj,
            // ends here. The generic page then loads with the device language, whatever the title
            // marker.
            mWebView.loadUrl(Constants.Miralio_Preferences_HtmlFilePath
                    + "?filePath=../.." + Constants.Miralio_Preferences_FilePath
                    + "/&jsonData=" + screenId
                    + "&lang=" + app.getDeviceLang().toUpperCase());
        }
    }

    /**
     * Returns the screen JSON held by the activity, as set from the intent in onCreate.
     */
    public JSONObject load() {
        return jObj;

    }

    public void print(JSONObject message) {
        // Shows the JSON text of the given object in a short toast.
        Toast.makeText(aveHtmlView.this, message.toString(), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so a non-empty result always
     * ends with a newline. The stream is closed in finally, even after a read error, and whatever
     * was read so far is returned.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // Stops any load in progress first, so a half-loaded page does not finish over the page
        // being restored.
        mWebView.stopLoading();
        // With [catalog, category, product] on the stack, back reloads the category (the
        // second-to-last page) and removes the product page, leaving [catalog, category].
        if (!backList.isEmpty() && backList.size() > 1) {
            mWebView.loadDataWithBaseURL("file:///android_asset/html/catalog/",
                    backList.get(backList.size() - 2), "text/html", "utf-8", "");
            backList.remove(backList.size() - 1);
            // Once only one page remains, the WebView history is cleared, so the next back press
            // closes the activity.
            if (backList.size() <= 1) {
                mWebView.clearHistory();
            }
        } else {
            // With zero or one page left, the WebView's child views are removed and it is
            // destroyed before the activity handles back. The WebView must not be used after this
            // point.
            mWebView.removeAllViews();
            mWebView.destroy();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // The banner is added again on every resume. webLayout is null only if onCreate has not
        // yet set it.
        super.onResume();
        if (webLayout != null) {
            // Adds the banner to webLayout, the same layout whose WebView bottom margin was set
            // when ads are enabled.
            addBannerAd(context, webLayout);
        }

    }
}
