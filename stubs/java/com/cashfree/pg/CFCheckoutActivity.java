/*
 * Stand-in checkout screen of the payment gateway SDK (a billing service that can't be had here).
 * It takes no money: it answers the caller at once with the order's orderId, and the order stays unpaid.
 */
package com.cashfree.pg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CFCheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("orderId", getIntent().getStringExtra("orderId"));
        // Always reports CANCELLED, where the SDK's checkout reports the outcome of the real
        // payment.
        data.putExtra("txStatus", "CANCELLED");
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
