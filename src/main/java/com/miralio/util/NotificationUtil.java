/*
 * Keeps a list of notification records, stored as one JSON string in a private SharedPreferences
 * file, and shows a record in a dialog that can open the screen it points to. Each change reads
 * the whole list through getDb, edits it in memory and writes the whole list back through
 * updateDb, so records are found by the unique id given when they are added. The popup's review
 * button leads to onClickReview. That method finds an activity class from the record's screen type
 * and fetches the screen's data when online. It then starts the activity, opens the dialer, or
 * shows a connection-error dialog.
 */
package com.miralio.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.MenuHelper;
import com.miralio.helpers.NetworkHelper;
import com.miralio.models.NotificationModel;
import com.miralio.preview.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
    static JSONParser jParser = new JSONParser();
    /**
     * Set again on every onClickReview call, so it holds the helper for the most recent activity
     * that called it.
     */
    static NetworkHelper networkHelper;
    /**
     * Replaces the stored list as a whole under the key "NotificationUtil". apply() updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public static void updateDb(ArrayList<NotificationModel> listData, Context context){
        Type listType = new TypeToken<ArrayList<NotificationModel>>(){}.getType();
        String serializedData = new Gson().toJson(listData, listType);
        SharedPreferences preferencesReader = context.getSharedPreferences("NotificationPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesReader.edit();
        editor.putString("NotificationUtil", serializedData);
        editor.apply();
    }

    /**
     * Returns null when nothing has been stored yet, because Gson gives null for a null string, so
     * every caller turns null into an empty list.
     */
    public static ArrayList<NotificationModel> getDb(Context context){
        String serializedDataFromPreference = context.getSharedPreferences("NotificationPreferences", Context.MODE_PRIVATE).getString("NotificationUtil", null);
        Type listType = new TypeToken<ArrayList<NotificationModel>>(){}.getType();
        return new Gson().fromJson(serializedDataFromPreference, listType);
    }

    /**
     * The given model is changed in place: it gets a fresh random UUID as its id before it is
     * stored.
     */
    public static void addNotification(NotificationModel notificationModel, Context context){
        String uniqueID = UUID.randomUUID().toString();
        notificationModel.setUniqueId(uniqueID);
        ArrayList<NotificationModel> list = getDb(context);
        if (list == null){
            list = new ArrayList<>();
        }
        // Inserting at index 0 keeps the newest first: [A, B] becomes [new, A, B].
        list.add(0,notificationModel);
        updateDb(list, context);
    }

    public static void addFakeNotification(Context context){
        ArrayList<NotificationModel> list = getDb(context);
        if (list == null){
            list = new ArrayList<>();
        }
        // Each pass is prepended, so after 15 passes the record numbered 14 sits at index 0 and
        // the one numbered 0 at index 14, all ahead of the existing records.
        for (int i = 0; i< 15; i++){
            String uniqueID = UUID.randomUUID().toString();
            NotificationModel notificationModel = new NotificationModel("Android lib for easy set up custom font , can use for TextView, Button, CheckBox, EditText and RadioButton" + i, "1404", "aveNoteView");
            notificationModel.setUniqueId(uniqueID);
            list.add(0,notificationModel);
        }
        updateDb(list, context);
    }

    public static void removeFromList(NotificationModel notificationModel, Context context){
        ArrayList<NotificationModel> list = getDb(context);
        if (list == null){
            list = new ArrayList<>();
        }
        // Ids are compared ignoring case, and only the first match is removed. If nothing matches,
        // the list is written back unchanged.
        for (int i = 0; i<list.size(); i++){
            if (list.get(i).getUniqueId().equalsIgnoreCase(notificationModel.getUniqueId())){
                list.remove(i);
                break;
            }
        }
        updateDb(list, context);
    }

    public static void setRead(NotificationModel notificationModel, Context context){
        ArrayList<NotificationModel> list = getDb(context);
        if (list == null){
            list = new ArrayList<>();
        }
        // Marks only the first record whose id matches. The stored copy must be changed here,
        // because the passed-in model is a different object from the one read back from storage.
        for (int i = 0; i<list.size(); i++){
            if (list.get(i).getUniqueId().equalsIgnoreCase(notificationModel.getUniqueId())){
                list.get(i).setRead();
                break;
            }
        }
        updateDb(list, context);
    }

    public static void showPopup(final Activity context, final NotificationModel notificationModel){
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.layout_custom_dialog, false)
                .build();
        materialDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        // The custom view's buttons are looked up only after show(), and the handlers below refer
        // to this same dialog instance.
        materialDialog.show();
        View dialogView = materialDialog.getCustomView();
        Button close = (Button) dialogView.findViewById(R.id.layout_custom_close_button);
        Button review = (Button) dialogView.findViewById(R.id.layout_custom_review_button);
        TextView message = (TextView) dialogView.findViewById(R.id.notification_message);
        message.setText(notificationModel.getMessage());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });

        // When MenuHelper.checkActivity rejects the screen type, the review button is hidden, so
        // onClickReview is never reached from this dialog.
        if (!MenuHelper.checkActivity(context, notificationModel.getScreenType())){
            review.setVisibility(View.GONE);
        }
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                onClickReview(notificationModel, context);
            }
        });
    }

    /**
     * Builds the class name from the activities package and the screen type. If no such class
     * exists, the exception is printed and nothing else happens.
     */
    public static void onClickReview(NotificationModel notificationModel, final Activity context) {
        JSONObject jObj = null;
        networkHelper = new NetworkHelper(context);
        Class<?> act = null;
        try {
            act = Class.forName(Constants.Miralio_Preferences_PackageName_Activities
                    + "." + notificationModel.getScreenType());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (act != null) {
            Intent newIntent = new Intent(context, act);
            newIntent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The screen id must parse as a decimal integer, or Integer.parseInt throws
            // NumberFormatException.
            newIntent.putExtra("screenId", Integer.parseInt(notificationModel.getScreenId()));
            if (networkHelper.isConnected()) {
                final ProgressView progressView = new ProgressView(context);
                // Showing the progress view goes through runOnUiThread. The fetch calls below block
                // until they return.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.show();
                    }
                });
                // The screen type chooses which parser call loads the data, and all three get the
                // same id and flags. When offline, none of them runs and jObj stays null, which
                // leads to the error dialog below.
                if (notificationModel.getScreenType().equals("aveYoutubeView")) {
                    jObj = jParser.getJSONFromLight(context,
                            notificationModel.getScreenId(),true,networkHelper.isConnected(),
                            false);
                } else if (notificationModel.getScreenType().equals("aveMP3View")) {
                    jObj = jParser.getJSONFromLightForMp3(context,
                            notificationModel.getScreenId(),true,networkHelper.isConnected(),
                            false);
                } else {
                    jObj = jParser.getJSONFromLocalByID(context,
                            notificationModel.getScreenId(),true,networkHelper.isConnected(),
                            false);
                }
                progressView.dismiss();
            }
            if (jObj != null) {
                newIntent.putExtra("jObj", jObj.toString());
                // For a call-now screen, the fetched phoneNumber opens the dialer instead of
                // starting the screen's activity. A value equal to the text "null" opens nothing.
                if (notificationModel.getScreenType().equals("aveCallNowView")) {
                    try {
                        if (jObj.getString("phoneNumber") != null
                                && !jObj.getString("phoneNumber").equals("null")) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + jObj.getString("phoneNumber")));
                            context.startActivity(callIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    context.startActivity(newIntent);
                }
            } else {
                // The dialog is built on the UI thread because this method may run elsewhere. The
                // Close button's handler is empty because AlertDialog buttons dismiss the dialog
                // by themselves.
                context.runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle(context.getResources().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setMessage(context.getResources().getString(R.string.please_try_again_later))
                                .setPositiveButton(context.getResources().getString(R.string.close),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        }).show();
                    }
                });
            }
        }
    }
}
