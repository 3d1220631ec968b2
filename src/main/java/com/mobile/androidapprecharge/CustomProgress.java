/*
 * Keeps at most one progress dialog for the whole app. getInstance lazily creates the shared
 * instance. showProgress first dismisses any dialog already shown, so hideProgress always closes
 * whichever dialog is current.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgress {
    private static CustomProgress customProgress;
    private ProgressDialog mDialog;

    public static synchronized CustomProgress getInstance() {
        if (customProgress == null) {
            customProgress = new CustomProgress();
        }
        return customProgress;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        hideProgress();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so that a second hideProgress call does nothing.
            mDialog = null;
        }
    }
}
