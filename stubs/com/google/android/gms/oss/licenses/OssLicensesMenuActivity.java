// Stand-in for Google Play services' OssLicensesMenuActivity: a plain screen titled by the "title" extra.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) setTitle(title);
        TextView text = new TextView(this);
        text.setText(getTitle());
        setContentView(text);
    }
}
