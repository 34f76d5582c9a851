package com.miralio.util;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServerUtilities {

    /** Posts a login record to the URL as a form: the fields that are not null. */
    public static void sendUserData(Context context, String ip, String regId, String deviceModel, String email, String username, String url) {
        String[] names = {"ip", "regId", "deviceModel", "email", "username"};
        String[] values = {ip, regId, deviceModel, email, username};
        try {
            String body = "";
            for (int i = 0; i < names.length; i++) {
                if (values[i] != null) {
                    body += (body.isEmpty() ? "" : "&") + names[i] + "=" + URLEncoder.encode(values[i], "UTF-8");
                }
            }
            post(url, "application/x-www-form-urlencoded", body);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Posts the body to the URL as the content type; returns the answer's HTTP status. */
    public static int post(String url, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }
}
