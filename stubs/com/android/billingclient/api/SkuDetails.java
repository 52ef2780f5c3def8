// Stand-in for Google Play Billing's SkuDetails: a = the store's JSON, b = the JSON parsed.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String a;
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        a = json;
        b = new JSONObject(json);
    }

    /** The formatted price. */
    public String a() {
        return b.optString("price");
    }

    /** The SKU id. */
    public String b() {
        return b.optString("productId");
    }

    /** The SKU type, "inapp" or "subs". */
    public String c() {
        return b.optString("type");
    }

    /** The package the SKU belongs to, empty when the store names none. */
    public String d() {
        return b.optString("packageName");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}
