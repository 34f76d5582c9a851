package com.miralio.layouts;

import android.app.Activity;
import android.view.View;

import com.miralio.activities.AveActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// SKELETON: to be implemented (issue 10)
public class Forms {
    public Forms(Activity activity, AveActivity aveActivity) { }

    public View generateForm(JSONArray tableItems, JSONObject jObj) throws JSONException { return null; }
}
