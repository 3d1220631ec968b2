/*
 * Robolectric checks of the Add Money screen's setup and of its input checks. TestApp.signIn takes
 * four yes/no switches, and the tests show their order: Gateway1 (bttnUpi), Gateway2
 * (bttnGateway), Gateway3 (bttnUpi2), Gateway4 (bttnUpi3). A disabled gateway's button is hidden,
 * and the first enabled gateway is selected by default.
 */
package com.mobile.androidapprecharge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest {
    /**
     * setup() runs onCreate, onStart and onResume, so the activity has read the preferences
     * written by signIn.
     */
    private ActivityAddmoney open() {
        return Robolectric.buildActivity(ActivityAddmoney.class).setup().get();
    }

    @Test
    public void opensWithTheUsersLimitsAndEnabledGateways() {
        TestApp.signIn("no", "yes", "yes", "no").edit()
                .putString("Usertype", "Distributor").putString("MinDist", "100").putString("MaxDist", "5000").commit();
        ActivityAddmoney activity = open();
        assertEquals("Add Money", activity.getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(100, activity.minfinal);
        assertEquals(5000, activity.maxfinal);
        assertEquals(View.GONE, activity.bttnUpi.getVisibility());
        assertEquals(View.VISIBLE, activity.bttnGateway.getVisibility());
        assertEquals(View.VISIBLE, activity.bttnUpi2.getVisibility());
        assertEquals(View.GONE, activity.bttnUpi3.getVisibility());
        // Gateway1 is switched off, so the first enabled gateway, Gateway2, is the default.
        assertEquals("Gateway2", activity.paymentType);
    }

    @Test
    public void walletChoiceSetsTheWalletSent() {
        TestApp.signIn("yes", "yes", "yes", "yes");
        ActivityAddmoney activity = open();
        assertEquals("Main", activity.wallettype);
        // The DMR radio button maps to the "Utility" wallet, and Main maps back to "Main".
        activity.rbDMR.performClick();
        assertEquals("Utility", activity.wallettype);
        activity.rbMain.performClick();
        assertEquals("Main", activity.wallettype);
    }

    @Test
    public void gatewayChoiceSelectsOnlyEnabledGateways() {
        TestApp.signIn("yes", "yes", "yes", "no");
        ActivityAddmoney activity = open();
        assertEquals("Gateway1", activity.paymentType);
        activity.bttnUpi2.performClick();
        assertEquals("Gateway3", activity.paymentType);
        activity.bttnGateway.performClick();
        assertEquals("Gateway2", activity.paymentType);
        // Gateway4 is switched off here, so tapping it only shows a toast and leaves the choice at
        // Gateway2.
        activity.bttnUpi3.performClick();
        assertEquals("Service Not Available", ShadowToast.getTextOfLatestToast());
        assertEquals("Gateway2", activity.paymentType);
    }

    @Test
    public void amountChecksStopThePayment() {
        TestApp.signIn("no", "no", "no", "no");
        ActivityAddmoney activity = open();
        activity.etAmount.setText("500");
        activity.bttnAdd.performClick();
        // With every gateway off, nothing is selected, and that check comes before the amount is
        // read.
        assertEquals("Please select UPI / Gateway", TestApp.message());

        // Set directly to get past the gateway check and reach the amount checks.
        activity.paymentType = "Gateway1";
        activity.etAmount.setText("");
        activity.bttnAdd.performClick();
        assertEquals("Please Enter Amount", activity.etAmount.getError().toString());
        // A leading zero is rejected even though 100 lies within the range.
        activity.etAmount.setText("0100");
        activity.bttnAdd.performClick();
        assertEquals("Please Enter Valid Amount", activity.etAmount.getError().toString());
        // One above the default maximum of 10000, so the range message with ₹ 10 to ₹ 10000
        // appears.
        activity.etAmount.setText("10001");
        activity.bttnAdd.performClick();
        assertEquals(View.VISIBLE, activity.tvValidate.getVisibility());
        assertEquals("Amount value must be between \u20B9 10 to \u20B9 10000", activity.tvValidate.getText().toString());
        // No ProgressDialog was shown, so none of the rejected attempts started a request.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
    }

    @Test
    public void upArrowClosesTheScreen() {
        TestApp.signIn("yes", "no", "no", "no");
        ActivityAddmoney activity = open();
        // Tapping the up arrow (android.R.id.home) finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
