// Stand-in for Google Play Billing's ProxyBillingActivity: starts the store's BUY_INTENT for a result and
// reports that result (response code and purchases) as a PURCHASES_UPDATED broadcast to the billing client.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import c.d.b.a.g.g.a_2;

public class ProxyBillingActivity extends Activity {
    private static final int REQUEST_PURCHASE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // recreated while the store's screen is up: its result still comes here
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            a_2.b("ProxyBillingActivity", "Got exception while trying to start a purchase flow: " + e);
            report(6, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PURCHASE) {
            Bundle extras = data != null ? data.getExtras() : null;
            int code = data != null ? a_2.d(extras, "ProxyBillingActivity") : resultCode == RESULT_CANCELED ? 1 : 6;
            report(code, extras);
        }
    }

    private void report(int code, Bundle extras) {
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(getPackageName());
        if (extras != null) {
            update.putExtras(extras);
        }
        update.putExtra("RESPONSE_CODE", code);
        sendBroadcast(update);
        finish();
    }
}
