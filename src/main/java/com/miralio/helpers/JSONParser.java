package com.miralio.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miralio.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's JSON: a screen's JSON by id from the content server, kept as {@code <id>.json}
 * in the app's files folder for offline use, and the parts of the app settings the splash and the
 * menus use.
 */
public class JSONParser {

    /**
     * A screen's JSON by id: when {@code download} is set and there is a connection, fetched from
     * {@code <server>/screens/<id>.json} and stored as {@code <id>.json}; then read from that stored
     * copy. Null when there is none or it is not valid JSON. The last flag has no effect.
     */
    public JSONObject getJSONFromLocalByID(Context context, String screenId, boolean download, boolean isConnected, boolean unused) {
        return getJSON("/screens/", screenId, download, isConnected);
    }

    /** The same for a YouTube screen, from the server's light variant {@code <server>/screens/light/<id>.json}. */
    public JSONObject getJSONFromLight(Context context, String screenId, boolean download, boolean isConnected, boolean unused) {
        return getJSON("/screens/light/", screenId, download, isConnected);
    }

    /** The same for an MP3 screen, from the server's MP3 variant {@code <server>/screens/mp3/<id>.json}. */
    public JSONObject getJSONFromLightForMp3(Context context, String screenId, boolean download, boolean isConnected, boolean unused) {
        return getJSON("/screens/mp3/", screenId, download, isConnected);
    }

    private JSONObject getJSON(String path, String screenId, boolean download, boolean isConnected) {
        File file = new File(Constants.Miralio_Preferences_FilePath, screenId + ".json");
        try {
            if (download && isConnected) {
                FileDownloader.save(Constants.SERVER_URL + path + screenId + ".json", file);
            }
        } catch (IOException e) {
            // Unknown id or no server: the stored copy, if any, is read below.
            e.printStackTrace();
        }
        try {
            return new JSONObject(new String(FileDownloader.read(new FileInputStream(file)), "UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The device's first IPv4 address other than the loopback one, or "" when it has none. */
    public String getIPAddress(Context context) throws JSONException {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The image object under the key, downloaded and decoded; null when the key holds "null". */
    public Drawable getImg(JSONObject obj, String key) throws JSONException {
        if (obj.getString(key).equals("null")) {
            return null;
        }
        String url = obj.getJSONObject(key).getString("imageURL");
        FileDownloader fileDownloader = new FileDownloader();
        fileDownloader.downloadImageFromUrl(url);
        return fileDownloader.ImageFromPath(FileDownloader.localPath(url));
    }

    /** The navigation object the menus get: its items whose screen type this app can open. */
    public JSONObject checkNavItems(JSONObject navObj, Activity activity) throws JSONException {
        JSONArray navItems = getNavItems(navObj);
        JSONArray items = new JSONArray();
        for (int i = 0; i < navItems.length(); i++) {
            if (MenuHelper.checkActivity(activity, navItems.getJSONObject(i).getString("screenType"))) {
                items.put(navItems.getJSONObject(i));
            }
        }
        return new JSONObject(navObj.toString()).put("navItems", items);
    }

    /** The menu items of a navigation object (its "navItems" array). */
    public JSONArray getNavItems(JSONObject navObj) {
        JSONArray navItems = navObj.optJSONArray("navItems");
        return navItems != null ? navItems : new JSONArray();
    }
}
