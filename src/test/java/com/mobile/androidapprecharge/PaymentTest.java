/*
 * Runs Add Money through all four gateways against a running Backend. The test acts as the device
 * and its apps: it installs a UPI app, answers the UPI app's result, and forwards the checkout
 * activity's result. The Main wallet starts at 500.00 and the Utility wallet at 100.00, and each
 * test checks the server balance after a payment.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.cashfree.pg.CFCheckoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Add Money through each gateway, against the stand-in backend; the test plays the device and its apps.
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Reused for each order on the same activity; the field is overwritten each time.
     */
    private ActivityAddmoney pay(ActivityAddmoney activity, String amount) {
        activity.etAmount.setText(amount);
        activity.bttnAdd.performClick();
        return activity;
    }

    // Gateway1 up to the list of UPI apps; taps the BHIM row
    private ActivityAddmoney pickUpiApp(String amount) throws Exception {
        TestApp.signIn("yes", "no", "no", "no");
        ActivityAddmoney activity = pay(Robolectric.buildActivity(ActivityAddmoney.class).setup().get(), amount);
        // The order is created asynchronously, so it waits until the UPI app dialog is showing.
        TestApp.waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
        // RecyclerView creates view holders only after measure and layout. Without these calls,
        // findViewHolderForAdapterPosition would return null.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 480, 800);
        return activity;
    }

    @Test
    public void gateway1PaidThroughUpiAppCreditsTheWallet() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager packages = shadowOf(pm);
        PackageInfo bhim = new PackageInfo();
        bhim.packageName = "in.org.npci.upiapp";
        packages.installPackage(bhim);
        // BHIM is given a Play store installer. The failure test installs nothing and gets "App
        // not installed" instead.
        pm.setInstallerPackageName("in.org.npci.upiapp", "com.android.vending");
        // Registers an activity that handles ACTION_CHOOSER with the default category, so the
        // chooser intent the screen starts resolves to an activity.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        packages.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(chooser, filter);

        ActivityAddmoney activity = pickUpiApp("250");
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is a chooser. The UPI intent is its EXTRA_INTENT, and its data uri
        // carries pa (the payee) and am (the amount).
        Uri upi = ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("rechargewallet@upi", upi.getQueryParameter("pa"));
        assertEquals("250", upi.getQueryParameter("am"));
        // Sends the uri's tr back as txnRef, so the reply matches the pending transaction, with
        // responseCode 00 and Status SUCCESS.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=U1&responseCode=00&Status=SUCCESS&txnRef=" + upi.getQueryParameter("tr")));

        TestApp.waitFor(() -> TestApp.message() != null);
        assertEquals("Payment received through BHIM: \u20B9 250 added to Main Wallet", TestApp.message());
        SharedPreferences prefs = activity.SharedPrefs;
        // 500.00 + 250 = 750.00, both in the stored Balance and on the server.
        assertEquals("750.00", prefs.getString("Balance", null));
        assertEquals(new BigDecimal("750.00"), backend.balance(TestApp.USER, "Main"));
        // transid is cleared to "" once the payment is credited.
        assertEquals("", prefs.getString("transid", null));
    }

    @Test
    public void gateway1FailsWhenTheAppIsNotFromPlayOrTheListIsClosed() throws Exception {
        ActivityAddmoney activity = pickUpiApp("250");
        // No UPI package is installed here, so tapping the row shows the toast and the payment
        // fails.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowToast.showedToast("App not installed"));
        TestApp.waitFor(() -> TestApp.message() != null);
        assertEquals("Payment failed", TestApp.message());

        ActivityAddmoney closed = pickUpiApp("300");
        // Closing the app list also counts as a failed payment. Neither 250 nor 300 was credited,
        // so Main stays at 500.00.
        closed.dialog.findViewById(R.id.imgClose).performClick();
        TestApp.waitFor(() -> TestApp.message() != null);
        assertEquals("Payment failed", TestApp.message());
        assertEquals(new BigDecimal("500.00"), backend.balance(TestApp.USER, "Main"));
    }

    // Gateway2 into the Utility wallet: the SDK stand-in's checkout answers; paid only when the test marks it
    private String payThroughSdk(ActivityAddmoney activity, boolean markPaid) throws Exception {
        pay(activity, "300");
        // The order request is asynchronous, so it waits until the checkout activity has been
        // started.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 9919 is the request code the screen uses for the checkout activity.
        assertEquals(9919, started.requestCode);
        if (markPaid) {
            // Marks the order as paid on the server before checkout replies, so the server-side
            // check finds it paid.
            backend.markPaid(started.intent.getStringExtra("orderId"));
        }
        // create() is enough for the checkout activity to set its result code and intent, which
        // are then passed back as the screen's activity result.
        CFCheckoutActivity checkout = Robolectric.buildActivity(CFCheckoutActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        TestApp.waitFor(() -> TestApp.message() != null);
        return TestApp.message();
    }

    @Test
    public void gateway2CreditsOnlyAPaidOrder() throws Exception {
        TestApp.signIn("no", "yes", "no", "no");
        ActivityAddmoney activity = Robolectric.buildActivity(ActivityAddmoney.class).setup().get();
        activity.rbDMR.performClick();
        // The first order is left unpaid, so nothing is credited and Utility stays at 100.00.
        assertEquals("Payment not received for order ORDT1001", payThroughSdk(activity, false));
        assertEquals(new BigDecimal("100.00"), backend.balance(TestApp.USER, "Utility"));

        // Closes the result dialog of the first attempt before the second payment.
        activity.alertDialog.dismiss();
        assertEquals("Payment received for order ORDT1002: \u20B9 300 added to Utility Wallet", payThroughSdk(activity, true));
        // 100.00 + 300 = 400.00 after the paid second order.
        assertEquals(new BigDecimal("400.00"), backend.balance(TestApp.USER, "Utility"));
    }

    @Test
    public void gateway3And4OpenTheGatewayPage() throws Exception {
        // Only Gateway3 and Gateway4 are on, so Gateway3 is the default.
        TestApp.signIn("no", "no", "yes", "yes");
        ActivityAddmoney activity = Robolectric.buildActivity(ActivityAddmoney.class).setup().get();
        pay(activity, "200");
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The first order's id, T1001, is in the gateway page url.
        assertEquals("http://localhost:18089/gateway.aspx?id=T1001", page.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The page activity loads exactly the url it was given.
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Switches to Gateway4. The second order, T1002, opens in WebViewActivity2 instead.
        activity.bttnUpi3.performClick();
        pay(activity, "200");
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:18089/gateway.aspx?id=T1002", page.getStringExtra("url"));
        web = Robolectric.buildActivity(WebViewActivity2.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
