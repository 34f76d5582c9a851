package com.miralio.helpers;

import android.app.Activity;

import com.miralio.util.Constants;

public class MenuHelper {
    /** Whether a screen of that type can be opened: its class exists in the activities package. */
    public static boolean checkActivity(Activity activity, String screenType) {
        try {
            Class.forName(Constants.Miralio_Preferences_PackageName_Activities + "." + screenType);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
