package com.miralio.helpers;

import android.app.Activity;

// SKELETON: to be implemented (issue 5)
public class MenuHelper {
    public static boolean checkActivity(Activity activity, String screenType) { return false; }
}
