package com.miralio.helpers;

import android.content.Context;
import android.graphics.Typeface;

import org.json.JSONException;
import org.json.JSONObject;

// SKELETON: to be implemented (issue 3)
public class ScreenHelper {
    public ScreenHelper(Context context) { }
    public int setColorUnselected(JSONObject colorObj) throws JSONException { return 0; }
    public int setColorSelected(JSONObject colorObj) throws JSONException { return 0; }
    public Typeface getFontFromAsset(String fontName) throws JSONException { return Typeface.DEFAULT; }
}
