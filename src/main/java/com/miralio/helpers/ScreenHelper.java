package com.miralio.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the colours and fonts of the app's JSON. */
public class ScreenHelper {
    private final Context context;

    public ScreenHelper(Context context) { this.context = context; }

    /** The "unselected" colour of a colour object, e.g. {"unselected": "#1565C0", "selected": "#0D47A1"}. */
    public int getColorUnselected(JSONObject colorObj) throws JSONException { return Color.parseColor(colorObj.getString("unselected")); }

    /** The "selected" colour of a colour object. */
    public int getColorSelected(JSONObject colorObj) throws JSONException { return Color.parseColor(colorObj.getString("selected")); }

    /** The font file assets/fonts/&lt;fontName&gt;, or the default font when there is none. */
    public Typeface getFontFromAsset(String fontName) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
