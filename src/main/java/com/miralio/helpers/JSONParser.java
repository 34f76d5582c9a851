package com.miralio.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// SKELETON: to be implemented (issue 4)
public class JSONParser {
    public JSONObject getJSONFromLocalByID(Context context, String screenId, boolean download, boolean isConnected, boolean light) { return null; }
    public JSONObject getJSONFromLight(Context context, String screenId, boolean download, boolean isConnected, boolean light) { return null; }
    public JSONObject getJSONFromLightForMp3(Context context, String screenId, boolean download, boolean isConnected, boolean light) { return null; }
    public String getIPAddress(Context context) throws JSONException { return ""; }
    public Drawable getImg(JSONObject obj, String key) throws JSONException { return null; }
    public JSONObject checkNavItems(JSONObject navObj, Activity activity) throws JSONException { return navObj; }
    public JSONArray getNavItems(JSONObject navObj) { return new JSONArray(); }
}
