package com.miralio.util;

import android.app.Activity;
import android.content.Context;

import com.miralio.models.NoteModel;

import java.util.ArrayList;

// SKELETON: to be implemented (issue 6)
public class NoteUtil {
    public static ArrayList<NoteModel> getDb(Activity activity, int screenId) { return null; }
    public static void updateDb(ArrayList<NoteModel> list, Context context, int screenId) { }
    public static void removeFromList(Activity activity, NoteModel noteModel, int screenId) { }
}
