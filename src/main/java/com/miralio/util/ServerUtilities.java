package com.miralio.util;

import android.content.Context;

// SKELETON: to be implemented (issue 4)
public class ServerUtilities {
    public static void sendUserData(Context context, String ip, String regId, String deviceModel, String email, String username, String url) { }
}
