package com.miralio.activities;

import android.app.Activity;
import android.app.Fragment;

import org.json.JSONArray;

// SKELETON: to be implemented (issue 5)
public class AveMenuActivity extends AveActivity {
    public JSONArray jsonArray;
    public JSONArray validNavItems;
    public int[] screenIdList;
    public String[] screenTypeList;
    public Boolean[] isLoginActiveList;
    public boolean showIntro;
    public boolean pushNotified;

    public void getValidItems() { }
    public void showErrorMessage(String message) { }
    public void startSession() { }
    public void setStatusBar() { }
    public Fragment getFragment(int position, String[] screenTypes, int[] screenIds, Boolean[] loginActive, Activity activity) { return null; }
    public void checkPushAndIntro() { }
}
