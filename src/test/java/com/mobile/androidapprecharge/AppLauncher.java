/*
 * Starts a Backend, signs in with all four gateways switched on and stores the backend's sender
 * reply under "data", so Beneficiaries has rows to list. It then builds each screen and prints the
 * title and the tree of visible views. The backend is stopped in finally, so a failure while
 * building a screen still frees it.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

// The README's start: plays the host and the sign-in, opens both screens and prints what they show.
// Run alone: mvn test -Dtest=AppLauncher (the test command leaves it out).
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            // "data" must be written before Beneficiaries is built, because its onCreate parses
            // it.
            TestApp.signIn("yes", "yes", "yes", "yes").edit().putString("data", backend.senderReply(TestApp.SENDER)).commit();
            show(Robolectric.buildActivity(ActivityAddmoney.class).setup().get());
            show(Robolectric.buildActivity(Beneficiaries.class).setup().get());
        } finally {
            backend.stop();
        }
    }

    /**
     * Starts at android.R.id.content, so only the layout set by the activity is printed, not the
     * window decor.
     */
    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Skips a hidden or gone view together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print no name. Otherwise the resource entry name of the id is used.
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        // TextView also covers buttons, EditText, check boxes and radio buttons. The hint and
        // checked state are added only where they apply.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + name + ": \"" + text.getText() + "\""
                    + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : "")
                    + (view instanceof Checkable && ((Checkable) view).isChecked() ? " (checked)" : ""));
        } else if (view instanceof ImageView) {
            System.out.println("  " + view.getClass().getSimpleName() + name);
        } else if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                System.out.println("  beneficiary " + (i + 1) + ":");
                print(grid.getAdapter().getView(i, null, grid));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
