/*
 * Joins the map into key=value pairs separated by '&' and stores the result in postData, which
 * makes WebService send a POST. The pair order follows HashMap iteration, so it is not
 * predictable.
 */
package com.mobile.androidapprecharge;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

// A form POST; callers URL-encode the values that need it, so they are sent as given.
public class WebServicePost extends WebService {
    public WebServicePost(Context context, String url, HashMap<String, String> params, OnTaskDoneListener onTaskDoneListener) {
        super(context, url, onTaskDoneListener);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // '&' goes only between pairs, so {a=1, b=2} gives "a=1&b=2" or "b=2&a=1". An empty
            // map gives "", which still sends a POST with an empty body.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=').append(entry.getValue());
        }
        postData = body.toString();
    }
}
