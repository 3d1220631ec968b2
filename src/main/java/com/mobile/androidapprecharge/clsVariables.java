/*
 * Reads the server base url from the domain_url string resource.
 */
package com.mobile.androidapprecharge;

import android.content.Context;

public class clsVariables {
    // the server's base url, ending in '/'
    public static String DomainUrl(Context context) {
        return context.getString(R.string.domain_url);
    }
}
