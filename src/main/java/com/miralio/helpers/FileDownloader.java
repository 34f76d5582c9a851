package com.miralio.helpers;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// SKELETON: to be implemented (issue 4)
public class FileDownloader {
    public void downloadJsonFromId(String screenId, Activity activity, boolean isConnected) throws IOException { }
    public void getJSONImages(JSONObject jObj, Activity activity) throws IOException, JSONException { }
    public void downloadImageFromUrl(String url) { }
    public Drawable ImageFromPath(String path) { return null; }
    public Drawable getLocalBitmapDrawable(String imageName, String packageName) { return null; }
}
