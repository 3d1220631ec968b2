/*
 * Stand-in for the payment gateway SDK's CFPaymentService, a billing service that can't be had here.
 * Like the SDK it answers through the calling activity's onActivityResult (request code 9919) with the
 * order's orderId; its checkout (CFCheckoutActivity) takes no money, so the order stays unpaid.
 */
package com.cashfree.pg;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class CFPaymentService {
    private static CFPaymentService instance;

    public static synchronized CFPaymentService getCFPaymentServiceInstance() {
        if (instance == null) {
            instance = new CFPaymentService();
        }
        return instance;
    }

    /**
     * token and stage are ignored here, while the SDK uses them to authorise the order and to
     * choose its environment.
     */
    public void upiPayment(Activity context, Map<String, String> params, String token, String stage) {
        Intent intent = new Intent(context, CFCheckoutActivity.class);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.runOnUiThread(() -> context.startActivityForResult(intent, 9919));
    }
}
