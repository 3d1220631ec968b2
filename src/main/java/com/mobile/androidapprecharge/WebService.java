/*
 * doInBackground runs off the main thread. It opens the url, writes postData as a form body when
 * it is set, and reads the whole reply as UTF-8. onPostExecute then runs on the main thread and
 * calls onTaskDone or onError. null is the only failure signal, so a status other than 200, a
 * timeout or any thrown exception all end in onError. Both callbacks run on the main thread, so
 * they may update views.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Fetches a url in the background and hands the reply's body to the listener, or calls onError().
public class WebService extends AsyncTask<Void, Void, String> {
    private final String url;
    private final OnTaskDoneListener onTaskDoneListener;
    // form body of a POST (WebServicePost); null for a GET
    String postData;

    public WebService(Context context, String url, OnTaskDoneListener onTaskDoneListener) {
        this.url = url;
        this.onTaskDoneListener = onTaskDoneListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The values are in milliseconds, so 15 s to connect and 30 s between reads. Going
            // past either one throws, which ends in onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // postData is read in the background, so it must be set before execute().
            // WebServicePost sets it in its constructor.
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(postData.getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request. Any other status, 201 or a redirect included, is
            // treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream is = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Collects every chunk before decoding, so a multi-byte UTF-8 character split
                // across two 4096-byte reads still decodes correctly.
                for (int n; (n = is.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String responseData) {
        // An empty body is "", not null, so it still goes to onTaskDone.
        if (responseData == null) {
            onTaskDoneListener.onError();
        } else {
            onTaskDoneListener.onTaskDone(responseData);
        }
    }
}
