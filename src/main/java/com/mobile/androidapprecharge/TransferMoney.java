/*
 * Shows the chosen beneficiary's name, account number, bank and IFSC in four text views, taken
 * from the starting intent's string extras. The keys "name", "account", "bank" and "ifsc" must
 * match the ones the caller puts. A missing extra yields null, which a TextView shows as empty
 * text.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Money transfer to the beneficiary named by the extras.
public class TransferMoney extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfermoney);
        setTitle("Transfer Money");
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tvName)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tvAccountNo)).setText(intent.getStringExtra("account"));
        ((TextView) findViewById(R.id.tvBank)).setText(intent.getStringExtra("bank"));
        ((TextView) findViewById(R.id.tvIFSC)).setText(intent.getStringExtra("ifsc"));
    }
}
