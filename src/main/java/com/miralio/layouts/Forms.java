/*
 * Builds a form screen as a vertical layout with one widget per item and a send button, then posts
 * the entered values as JSON. generateForm keeps each item's localized label and its widget in two
 * arrays of the same index, and the button's click handler reads both when it is tapped, so the
 * values sent are whatever the widgets hold at that moment. The connection is checked before any
 * JSON is built. The post runs on a new thread in send, which reports the result with a toast
 * posted back to the UI thread.
 */
package com.miralio.layouts;

import android.app.Activity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miralio.activities.AveActivity;
import com.miralio.helpers.NetworkHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ServerUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a form screen's fields from its "tableItems" and posts what the user entered to the
 * content server. An item is {"type": "text" | "email" | "multiline" | "checkbox", "title": label};
 * any other type gives a plain text field.
 */
public class Forms {
    private Activity activity;
    private AveActivity aveActivity;
    /**
     * Made once per Forms, so every form this instance builds checks the connection through the
     * same helper when its button is clicked.
     */
    private NetworkHelper networkHelper;

    public Forms(Activity activity, AveActivity aveActivity) {
        this.activity = activity;
        this.aveActivity = aveActivity;
        networkHelper = new NetworkHelper(activity);
    }

    /** One labelled field per item, in order, and a send button. */
    public View generateForm(JSONArray tableItems, final JSONObject jObj) throws JSONException {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // labels[i] and fields[i] belong to item i. Both arrays are final so the click listener
        // can read them later.
        final String[] labels = new String[tableItems.length()];
        final TextView[] fields = new TextView[tableItems.length()];
        for (int i = 0; i < tableItems.length(); i++) {
            JSONObject item = tableItems.getJSONObject(i);
            String type = item.getString("type");
            // The localized text is both shown and sent as the value's title; the test expects
            // "<EN>Mail</EN><TR>Posta</TR>" to become "Mail".
            labels[i] = aveActivity.getLocalizedTitle(activity, item.getString("title"));
            // A checkbox shows its own text, so it adds one view, while every other type adds a
            // label and a field; three text items, a checkbox and the button give 3*2+1+1 = 8
            // children.
            if (type.equals("checkbox")) {
                // CheckBox is a TextView subclass, so it fits the same array as the EditTexts.
                fields[i] = new CheckBox(activity);
                fields[i].setText(labels[i]);
            } else {
                TextView label = new TextView(activity);
                label.setText(labels[i]);
                layout.addView(label);
                fields[i] = new EditText(activity);
                if (type.equals("email")) {
                    fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else if (type.equals("multiline")) {
                    // The class bit is kept beside the multi-line flag; at least three lines are
                    // shown, with text starting at the top.
                    fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    fields[i].setMinLines(3);
                    fields[i].setGravity(Gravity.TOP);
                } else {
                    fields[i].setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
            layout.addView(fields[i]);
        }
        Button send = new Button(activity);
        send.setText(R.string.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns before building the body, so an offline tap sends nothing and starts no
                // thread.
                if (!networkHelper.isConnected()) {
                    Toast.makeText(activity, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONArray items = new JSONArray();
                    for (int i = 0; i < fields.length; i++) {
                        // A checkbox gives a JSON boolean and any other field gives its text, so a
                        // ticked box is sent as true, not "true".
                        items.put(new JSONObject().put("title", labels[i]).put("value", fields[i] instanceof CheckBox
                                ? (Object) ((CheckBox) fields[i]).isChecked() : fields[i].getText().toString()));
                    }
                    // getString throws when jObj has no accountScreenID or title; the catch below
                    // then only logs, and nothing is posted or shown.
                    final String body = new JSONObject().put("screenId", jObj.getString("accountScreenID"))
                            .put("title", aveActivity.getLocalizedTitle(activity, jObj.getString("title")))
                            .put("items", items).toString();
                    // Android does not allow network calls on the main thread, so the post runs on
                    // its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            send(body);
                        }
                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        layout.addView(send);
        return layout;
    }

    /** Posts the form (off the main thread) and tells the user whether it was sent. */
    private void send(String body) {
        // The connection message is the default, so an IOException and any status other than 200
        // both end with it; only HTTP 200 gives form_sent.
        int message = R.string.please_check_your_internet_connection;
        try {
            if (ServerUtilities.post(Constants.FORM_URL, "application/json; charset=utf-8", body) == HttpURLConnection.HTTP_OK) {
                message = R.string.form_sent;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        final int text = message;
        // Toasts must be shown from the UI thread, so the result is posted there from the worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
