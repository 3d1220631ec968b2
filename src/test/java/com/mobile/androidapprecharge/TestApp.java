/*
 * Sets up a signed-in retailer in the app's MyPrefs store and helps Robolectric tests wait on the
 * app. signIn writes the user, the retailer limits, the four gateway switches and the searched
 * sender in one write, so a test calls it before it starts a screen that reads them. waitFor
 * drives the main looper until a condition holds, and message reads the text of the newest dialog.
 */
package com.mobile.androidapprecharge;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// What the app's sign-in and sender search leave in prefs, for the seed data's retailer; and waiting on the app.
final class TestApp {
    static final String USER = "9876543210";
    static final String SENDER = "9123456780";

    static SharedPreferences signIn(String gateway1, String gateway2, String gateway3, String gateway4) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("Username", USER).putString("Password", "secret123")
                .putString("Usertype", "Retailer").putString("MinRet", "10").putString("MaxRet", "10000")
                .putString("EnableGateway", gateway1).putString("EnableGateway2", gateway2)
                .putString("EnableGateway3", gateway3).putString("EnableGateway4", gateway4)
                .putString("sendermobile", SENDER).commit();
        return prefs;
    }

    // runs the main looper while the app's background requests go on, until the condition holds
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 60 seconds. The condition is checked only after the looper
        // has been idled, so even a condition that already holds costs one idle pass.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for the app");
    }

    // the text of the app's message dialog (my_dialog), if it is the latest dialog
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog has been shown, or when the latest dialog has no tvDialogText
        // view, such as a dialog of another kind.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvDialogText);
        return text == null ? null : text.getText().toString();
    }
}
