// Stand-in for Google Play Billing's PurchaseHistoryRecord: a = the store's JSON, b = its signature, c = the JSON parsed.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    public final String a;
    public final String b;
    public final JSONObject c;

    public PurchaseHistoryRecord(String json, String signature) throws JSONException {
        a = json;
        b = signature;
        c = new JSONObject(json);
    }
}
