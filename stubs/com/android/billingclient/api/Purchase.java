// Stand-in for Google Play Billing's Purchase: a = the store's purchase JSON, b = its signature, c = the JSON parsed.
package com.android.billingclient.api;

import c.a.a.a.g;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String a;
    public final String b;
    public final JSONObject c;

    public Purchase(String json, String signature) throws JSONException {
        a = json;
        b = signature;
        c = new JSONObject(json);
    }

    /** The purchase token. */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    /** Stand-in for Purchase.PurchasesResult: a = the purchases, b = the result. */
    public static class a_2 {
        public final List<Purchase> a;
        public final g b;

        public a_2(g result, List<Purchase> purchases) {
            a = purchases;
            b = result;
        }
    }
}
