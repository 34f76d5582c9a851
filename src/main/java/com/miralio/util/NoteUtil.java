package com.miralio.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miralio.models.NoteModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/** Keeps each note screen's notes as one Gson string in SharedPreferences, under its screenId. */
public class NoteUtil {
    private static final Type NOTE_LIST_TYPE = new TypeToken<ArrayList<NoteModel>>(){}.getType();

    /** The stored notes of that screen, or null when none were ever saved. */
    public static ArrayList<NoteModel> getDb(Activity activity, int screenId) {
        String serializedData = activity.getSharedPreferences("NotePreferences", Context.MODE_PRIVATE).getString("NoteUtil" + screenId, null);
        return new Gson().fromJson(serializedData, NOTE_LIST_TYPE);
    }

    public static void updateDb(ArrayList<NoteModel> list, Context context, int screenId) {
        context.getSharedPreferences("NotePreferences", Context.MODE_PRIVATE).edit()
                .putString("NoteUtil" + screenId, new Gson().toJson(list, NOTE_LIST_TYPE)).apply();
    }

    /** Removes the first stored note with the same id as noteModel. */
    public static void removeFromList(Activity activity, NoteModel noteModel, int screenId) {
        ArrayList<NoteModel> list = getDb(activity, screenId);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(noteModel.getId())) {
                list.remove(i);
                break;
            }
        }
        updateDb(list, activity, screenId);
    }
}
