package com.miralio.helpers;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.miralio.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Downloads screen JSON and images into the app's files folder (Constants.Miralio_Preferences_FilePath) and reads them back. */
public class FileDownloader {

    /** Fetches the screen's JSON from the content server into {@code <id>.json}, when connected. */
    public void downloadJsonFromId(String screenId, Activity activity, boolean isConnected) throws IOException {
        if (isConnected) {
            save(Constants.SERVER_URL + "/screens/" + screenId + ".json", new File(Constants.Miralio_Preferences_FilePath, screenId + ".json"));
        }
    }

    /** Downloads every image the screen's JSON names: each object with an "imageURL", at any depth. */
    public void getJSONImages(JSONObject jObj, Activity activity) throws IOException, JSONException {
        if (jObj.has("imageURL")) {
            downloadImageFromUrl(jObj.getString("imageURL"));
        }
        for (Iterator<String> keys = jObj.keys(); keys.hasNext(); ) {
            getJSONImages(jObj.get(keys.next()), activity);
        }
    }

    private void getJSONImages(Object value, Activity activity) throws IOException, JSONException {
        if (value instanceof JSONObject) {
            getJSONImages((JSONObject) value, activity);
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                getJSONImages(((JSONArray) value).get(i), activity);
            }
        }
    }

    /** Stores the image as {@code <FilePath>/<the URL's file name>}. */
    public void downloadImageFromUrl(String url) {
        try {
            save(url, new File(localPath(url)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Drawable ImageFromPath(String path) {
        return Drawable.createFromPath(path);
    }

    /**
     * The downloaded image of that JSON name ({@code <FilePath>/<name>.png}); the files folder is
     * already the package's own, so the package name adds nothing.
     */
    public Drawable getLocalBitmapDrawable(String imageName, String packageName) {
        return ImageFromPath(Constants.Miralio_Preferences_FilePath + "/" + imageName + ".png");
    }

    static String localPath(String url) {
        return Constants.Miralio_Preferences_FilePath + "/" + url.substring(url.lastIndexOf('/') + 1);
    }

    /** Writes what the URL answers to the file; an error answer (e.g. 404) throws and leaves the file as it was. */
    static void save(String url, File file) throws IOException {
        InputStream in = new URL(url).openStream();
        byte[] bytes = read(in);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
