/*
 * Reads the screen JSON from the "jObj" extra. Unless phoneNumber is JSON null or the text "null",
 * it opens the dialer prefilled with that number, so 123 gives "tel:123".
 */
package com.miralio.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** Call-now screen: opens the dialer with the screen's phoneNumber, then closes. */
public class aveCallNowView extends AveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject screen = new JSONObject(getIntent().getStringExtra("jObj"));
            // org.json returns "null" for a JSON null value, so this one check covers both cases.
            if (!screen.getString("phoneNumber").equals("null")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + screen.getString("phoneNumber"))));
            }
        } catch (JSONException e) {
            // A missing key or malformed JSON skips the dialer without showing any error.
            e.printStackTrace();
        }
        // Runs in every case, so this screen never stays open.
        finish();
    }
}
