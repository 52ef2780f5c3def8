// Stand-in for the Play Store's billing service (package com.android.vending, bound with the action
// com.android.vending.billing.InAppBillingService.BIND). It answers SKU details from a catalogue that its starter
// gives it (addSku), knows only the purchases that a test's own call makes (purchase, completeBuyFlow), and
// acknowledges and consumes them in its store.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Play Store's service, which answers from the app's catalogue on the server and the
 * user's account, this one keeps its catalogue, purchases and consumptions in static maps of the
 * process. Only addSku, purchase and completeBuyFlow fill them. A buy flow waits until
 * completeBuyFlow answers it, and after fail every binder call returns that one code.
 */
public class PlayStoreBillingService extends Service {
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>(); // sku -> details
    private static final Map<String, JSONObject> bought = new LinkedHashMap<>();    // token -> purchase
    private static final Map<String, String> types = new HashMap<>();               // token -> sku type
    private static final Set<String> consumed = new HashSet<>();
    private static int failure;
    private static String[] flow;          // the waiting buy flow: sku, type
    private static Intent flowResult;
    private static int flowResultCode;
    private static Activity flowScreen;

    /** Forgets the catalogue, every purchase, a failure and a waiting buy flow. */
    public static synchronized void reset() {
        catalogue.clear();
        bought.clear();
        types.clear();
        consumed.clear();
        failure = 0;
        flow = null;
        flowResult = null;
        flowScreen = null;
    }

    /** Adds a SKU: type "inapp" or "subs", price as shown, period like "P1M" for subscriptions (else null). */
    public static synchronized void addSku(String sku, String type, String price, String title, String description, String period) {
        try {
            JSONObject o = new JSONObject().put("productId", sku).put("type", type).put("price", price)
                    .put("title", title).put("description", description).put("skuDetailsToken", "details-" + sku);
            if (period != null && !period.isEmpty()) {
                o.put("subscriptionPeriod", period);
            }
            catalogue.put(sku, o);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes a purchase; state as the app reads purchaseState (0 purchased, 4 pending). Returns its token. */
    public static synchronized String purchase(String sku, String type, int state, boolean acknowledged) {
        String token = "token-" + (bought.size() + 1) + "-" + sku;
        try {
            JSONObject o = new JSONObject().put("orderId", "GPA.0000-" + (bought.size() + 1)).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state)
                    .put("purchaseToken", token).put("acknowledged", acknowledged);
            if ("subs".equals(type)) {
                o.put("autoRenewing", true);
            }
            bought.put(token, o);
            types.put(token, type);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return token;
    }

    /** A copy of an owned purchase's JSON (with its acknowledged flag), or null when unknown or consumed. */
    public static synchronized JSONObject find(String token) {
        try {
            return bought.containsKey(token) && !consumed.contains(token) ? new JSONObject(bought.get(token).toString()) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** From now on every call answers this response code (0 answers normally again). */
    public static synchronized void fail(int responseCode) {
        failure = responseCode;
    }

    /**
     * Ends the waiting buy flow with a response code: 0 makes the purchase (purchaseState as given,
     * unacknowledged), 1 is the user's cancel. The store's purchase screen closes with that answer.
     */
    public static synchronized void completeBuyFlow(int responseCode, int purchaseState) {
        if (flow == null) {
            throw new IllegalStateException("No buy flow is waiting");
        }
        Intent data = new Intent().putExtra("RESPONSE_CODE", responseCode);
        if (responseCode == 0) {
            String token = purchase(flow[0], flow[1], purchaseState, false);
            data.putStringArrayListExtra("INAPP_PURCHASE_ITEM_LIST", one(flow[0]));
            data.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", one(bought.get(token).toString()));
            data.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", one(""));
        }
        flowResult = data;
        flowResultCode = responseCode == 1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        deliver();
    }

    static synchronized void attach(Activity screen) {
        flowScreen = screen;
        deliver();
    }

    static synchronized void detach(Activity screen) {
        if (flowScreen == screen) {
            flowScreen = null;
            if (screen.isFinishing()) {
                flow = null; // left without an answer: the caller gets RESULT_CANCELED
            }
        }
    }

    private static void deliver() {
        if (flowScreen != null && flowResult != null) {
            Activity screen = flowScreen;
            screen.setResult(flowResultCode, flowResult);
            flow = null;
            flowResult = null;
            flowScreen = null;
            screen.finish();
        }
    }

    private static ArrayList<String> one(String s) {
        ArrayList<String> list = new ArrayList<>();
        list.add(s);
        return list;
    }

    private static Bundle answer(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    /** Owned (or, for history, every) purchase of a type, as the three parallel lists of a store answer. */
    private static Bundle list(String type, boolean history) {
        Bundle b = answer(0);
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : bought.entrySet()) {
            if (type.equals(types.get(e.getKey())) && (history || !consumed.contains(e.getKey()))) {
                skus.add(e.getValue().optString("productId"));
                data.add(e.getValue().toString());
                // Each signature is an empty string here, whereas the Play Store signs every
                // purchase's JSON with the app's licensing key.
                signatures.add("");
            }
        }
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    private static JSONObject owned(String token) {
        return token != null && bought.containsKey(token) && !consumed.contains(token) ? bought.get(token) : null;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int api, String pkg, String type) {
            synchronized (PlayStoreBillingService.class) {
                return failure != 0 ? failure : api >= 3 && api <= 17 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
            }
        }

        @Override
        public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
            synchronized (PlayStoreBillingService.class) {
                ArrayList<String> ids = skus == null ? null : skus.getStringArrayList("ITEM_ID_LIST");
                if (failure != 0 || ids == null) {
                    return answer(failure != 0 ? failure : 5);
                }
                ArrayList<String> details = new ArrayList<>();
                for (String id : ids) {
                    JSONObject o = catalogue.get(id);
                    if (o != null && o.optString("type").equals(type)) {
                        details.add(o.toString());
                    }
                }
                Bundle b = answer(0);
                b.putStringArrayList("DETAILS_LIST", details);
                return b;
            }
        }

        @Override
        public Bundle getBuyIntent(int api, String pkg, String sku, String type, Bundle extras) {
            synchronized (PlayStoreBillingService.class) {
                JSONObject o = catalogue.get(sku);
                if (failure != 0 || o == null || !o.optString("type").equals(type)) {
                    return answer(failure != 0 ? failure : 4);
                }
                for (String token : bought.keySet()) {
                    if (owned(token) != null && sku.equals(bought.get(token).optString("productId"))) {
                        return answer(7);
                    }
                }
                flow = new String[] {sku, type};
                flowResult = null;
                Intent screen = new Intent(PlayStoreBillingService.this, PlayStoreBuyActivity.class)
                        .putExtra("sku", sku).putExtra("title", o.optString("title")).putExtra("price", o.optString("price"));
                Bundle b = answer(0);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreBillingService.this, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return b;
            }
        }

        @Override
        public Bundle getPurchases(int api, String pkg, String type, String continuationToken) {
            synchronized (PlayStoreBillingService.class) {
                return failure != 0 ? answer(failure) : list(type, false);
            }
        }

        @Override
        public Bundle getPurchaseHistory(int api, String pkg, String type, String continuationToken, Bundle extras) {
            synchronized (PlayStoreBillingService.class) {
                return failure != 0 ? answer(failure) : list(type, true);
            }
        }

        @Override
        public Bundle acknowledgePurchase(int api, String pkg, String token, Bundle extras) {
            synchronized (PlayStoreBillingService.class) {
                JSONObject o = owned(token);
                if (failure != 0 || o == null) {
                    return answer(failure != 0 ? failure : 8);
                }
                try {
                    o.put("acknowledged", true);
                } catch (JSONException e) {
                    return answer(6);
                }
                return answer(0);
            }
        }

        @Override
        public int consumePurchase(int api, String pkg, String token) {
            synchronized (PlayStoreBillingService.class) {
                if (failure != 0 || owned(token) == null || !"inapp".equals(types.get(token))) {
                    return failure != 0 ? failure : 8;
                }
                consumed.add(token);
                return 0;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
