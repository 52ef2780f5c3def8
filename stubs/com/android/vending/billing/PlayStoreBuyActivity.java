// Stand-in for the Play Store's purchase screen that a BUY_INTENT opens: it shows the SKU and waits; it closes
// with the store's answer once the flow is completed (PlayStoreBillingService.completeBuyFlow), or cancelled by back.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PlayStoreBuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("price"));
        setContentView(text);
        PlayStoreBillingService.attach(this);
    }

    @Override
    protected void onDestroy() {
        PlayStoreBillingService.detach(this);
        super.onDestroy();
    }
}
