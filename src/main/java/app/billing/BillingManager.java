/*
 * Wraps a billing client built from the activity and routes purchase updates, purchase queries and
 * product-detail queries through it. handlePurchase is the shared step: a pending purchase is
 * reported as an error, an unacknowledged one is consumed when its product id is in consumableSkus
 * and acknowledged otherwise, and an already acknowledged one is also reported as an error.
 * Updates arriving through b feed each purchase to handlePurchase with purchaseCallback, while
 * queryPurchases does the same with no callback. querySkuDetailsAsync defers its request through
 * runWhenConnected, which runs work at once when the client reports connected and otherwise starts
 * a service bind and runs it from the setup listener.
 */
package app.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import app.camera.PurchaseResponseHandler;
import app.util.Helpers;

import c.a.a.a.a0;
import c.a.a.a.b0;
import c.a.a.a.b_2;
import c.a.a.a.c0;
import c.a.a.a.c_2;
import c.a.a.a.d_2;
import c.a.a.a.e_2;
import c.a.a.a.g;
import c.a.a.a.h;
import c.a.a.a.i;
import c.a.a.a.k;
import c.a.a.a.l;
import c.a.a.a.p;
import c.a.a.a.t;
import c.a.a.a.v;
import c.a.a.a.x;
import c.a.a.a.y;
import c.a.a.a.z;
import c.d.b.a.g.g.a_2;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements k {

    /**
     * Created once in the constructor and shared by every query; several methods cast it to d_2 to
     * reach its fields, so it must stay that concrete type.
     */
    public final c_2 billingClient;
    public final Activity activity;

    /**
     * Ids listed here are consumed rather than acknowledged; it starts empty, so until callers add
     * ids every unacknowledged purchase is acknowledged.
     */
    public final List<String> consumableSkus = new ArrayList<>();

    /**
     * When null, purchases from b are still consumed or acknowledged, but no outcome is reported;
     * a non-null value must also be a PurchaseResponseHandler, because it is cast to that type.
     */
    public PurchaseCallback purchaseCallback = null;

    public BillingManager(Activity activity) {
        Log.i("BillingClientManager", "BillingClientManager()");

        this.activity = activity;

        // Hands this manager, as its k implementation, to the new client; b below is the override
        // of k.
        billingClient = new d_2(null, activity, this);
    }

    public interface PurchaseCallback {
    }

    /**
     * Any exception here, including the IllegalArgumentException for a missing token or a
     * ClassCastException from the callback cast, is caught and only printed, so callers never see
     * a failure.
     */
    public final void handlePurchase(final Purchase purchase, final PurchaseCallback callback) {
        try {
            // purchaseState 4 maps to 2 (pending), anything else to 1 (purchased)
            if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) != 1) {
                // A pending purchase is neither consumed nor acknowledged; the callback gets a
                // fresh result whose a is 6.
                if (callback != null) {
                    g result = new g();
                    result.a = 6;
                    ((PurchaseResponseHandler) callback).onPurchaseError(result, purchase);
                }
            } else if (!purchase.c.optBoolean("acknowledged", true)) {
                // A missing acknowledged flag counts as true, so only purchases that explicitly
                // report false reach here; for example, productId "coins" is consumed when
                // consumableSkus holds "coins", and any other id is acknowledged.
                if (consumableSkus.contains(purchase.c.optString("productId"))) {

                    String pt = purchase.a();
                    // A null token aborts before any request is built; the exception falls to the
                    // catch below and the callback is never called.
                    if (pt == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }

                    h params = new h();
                    params.a = pt;
                    c_2 bc = this.billingClient;
                    i listener = new i() {
                        @Override
                        public void a(g result, String pt) {
                            Log.i("BillingClientManager", Helpers.newBuilder("onConsumeResponse() ResponseCode : ").append(result.a).toString());
                            if (callback != null) {
                                ((PurchaseResponseHandler) callback).onPurchaseUpdated(result, purchase);
                            }
                        }
                    };

                    // The consume call is built inline: with no connection the listener gets v.m
                    // at once, a non-null return from g ends here without calling the listener
                    // directly, and a null return passes cli.e() to it.
                    d_2 cli = (d_2) bc;
                    g result;
                    if (!cli.b()) {
                        result = v.m;
                    } else if (cli.g(new b0(cli, params, listener), 30000L, new c0(listener, params)) != null) {
                        return;
                    } else {
                        result = cli.e();
                    }
                    // Reached only on the two immediate outcomes, so on these paths the listener
                    // runs once, with the token taken from params.
                    listener.a(result, params.a);

                } else {
                    String pt = purchase.a();
                    if (pt == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }

                    c.a.a.a.a_2 params = new c.a.a.a.a_2();
                    params.a = pt;
                    // Acknowledgement goes through the client's own a method; the callback is told
                    // whatever result the b_2 listener receives.
                    this.billingClient.a(params, new b_2() {
                        @Override
                        public void a(g result) {
                            Log.i("BillingClientManager", Helpers.newBuilder("onAcknowledgePurchaseResponse() ResponseCode : ").append(result.a).toString());
                            if (callback != null) {
                                ((PurchaseResponseHandler) callback).onPurchaseUpdated(result, purchase);
                            }
                        }
                    });
                }
            } else if (callback != null) {
                // The already-acknowledged case uses the same result code 6 as the pending case,
                // so a callback cannot tell the two apart by that code alone.
                g result = new g();
                result.a = 6;
                ((PurchaseResponseHandler) callback).onPurchaseError(result, purchase);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only when result.a is 0 and the list is non-null is each purchase handled with
     * purchaseCallback; an a of 0 with a null list therefore reports an error with a null
     * purchase, and the callback cast here is not guarded by any catch.
     */
    @Override
    public void b(g result, List<Purchase> purchases) {
        Log.i("BillingClientManager", Helpers.newBuilder("onPurchasesUpdated() ResponseCode : ").append(result.a).toString());
        if (result.a == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, purchaseCallback);
            }
        } else if (purchaseCallback != null) {
            ((PurchaseResponseHandler) purchaseCallback).onPurchaseError(result, null);
        }
    }

    /**
     * Returns an empty list when the client is not connected, when the query result's b.a is
     * non-zero, or when anything throws.
     */
    public List<String> queryPurchases(String skuType, String filter, boolean isContains) {
        ArrayList<String> result = new ArrayList<>();

        try {
            if (billingClient.b()) {
                Purchase.a_2 pr = billingClient.c(skuType);
                if (pr.b.a == 0) {
                    List<Purchase> purchases = pr.a;
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            // A null callback means these consume or acknowledge requests are only
                            // logged.
                            handlePurchase(purchase, null);
                        }

                        for (Purchase purchase : pr.a) {
                            if (purchase.c.optBoolean("acknowledged", true)) {
                                String skuId = purchase.c.optString("productId");
                                // Keeps ids that start with filter, or contain it when isContains
                                // is true; for example, "pro_month" and "basic_pro" with filter
                                // "pro" give only "pro_month" for startsWith, but both for
                                // contains.
                                if ((!isContains && skuId.startsWith(filter)) || (isContains && skuId.contains(filter))){
                                    result.add(skuId);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns runWhenConnected's result: true only when the client was already connected and the
     * query ran inline, and false otherwise, even if setup later succeeds and runs the query.
     */
    public boolean querySkuDetailsAsync(final List<String> skuIds, final String skuType,
                                         final l listener, final SetupCallback callback) {
        Log.i("BillingClientManager", "querySkuDetailsAsync()");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The copy is made when run executes, not when the Runnable is created, so caller
                // changes made before a deferred setup finishes are included.
                List<String> skuIds2 = new ArrayList<>(skuIds);
                String skuType2 = skuType;
                l listener2 = listener;

                // A null type throws from inside run, which runWhenConnected does not catch; an
                // empty type instead reports v.f to the listener.
                if (skuType2 == null) {
                    throw new IllegalArgumentException("SKU type must be set");
                } else {
                    c_2 bc = billingClient;
                    c.a.a.a.l skuDetailsResponseListener = listener2;
                    d_2 cli = (d_2) bc;
                    g result;
                    if (!cli.b()) {
                        result = v.m;
                    } else if (TextUtils.isEmpty(skuType2)) {
                        a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                        result = v.f;
                    } else {
                        ArrayList skuIdsList = new ArrayList<>();
                        for (String str : skuIds2) {
                            // A single empty id throws before any request is made, so every id
                            // must be non-empty.
                            if (TextUtils.isEmpty(str)) {
                                throw new IllegalArgumentException("SKU must be set.");
                            }
                            skuIdsList.add(new x(str));
                        }
                        if (cli.g(new p(cli, skuType2, skuIdsList, skuDetailsResponseListener), 30000L, new a0(skuDetailsResponseListener)) != null) {
                            return;
                        } else {
                            result = cli.e();
                        }
                    }
                    // Only the immediate outcomes reach here, and they always pass a null second
                    // argument.
                    skuDetailsResponseListener.a(result, null);
                }
            }
        };

        return runWhenConnected(runnable, callback);
    }

    /**
     * onReady runs before the deferred action; onFailure receives the setup result whenever its a
     * is non-zero, and the action is then dropped.
     */
    public interface SetupCallback {
        void onReady();

        void onFailure(g responseCode);
    }

    /**
     * Returns true only when the client already reports connected, after calling onReady and
     * running action synchronously; action is not null-checked on that path. Every other path
     * returns false, and the action runs later only if setup reports a of 0.
     */
    public boolean runWhenConnected(final Runnable action, final SetupCallback callback) {

        final c_2 bc = billingClient;

        if (bc.b()) {
            if (callback != null) {
                callback.onReady();
            }
            action.run();
            return true;
        }

        e_2 listener = new e_2() {
            @Override
            public void a(g result) {
                if (result.a == 0) {
                    Log.i("BillingClientManager", Helpers.newBuilder("onBillingSetupFinished() ResponseCode : ").append(result.a).toString());
                    if (callback != null) {
                        callback.onReady();
                    }

                    if (action != null) {
                        action.run();
                    }
                }
                else {
                    Log.w("BillingClientManager", Helpers.newBuilder("onBillingSetupFinished() ResponseCode : ").append(result.a).toString());
                    if (callback != null) {
                        callback.onFailure(result);
                    }
                }
            }
        };

        d_2 cli = (d_2) bc;
        g result;
        if (cli.b()) {
            a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            result = v.l;
        } else {
            // The value 1 (logged as already connecting) and the value 3 (logged as closed) end
            // without binding and pass v.d or v.m to the listener; any other value starts a new
            // bind.
            int clientState = cli.a;
            if (clientState == 1) {
                a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                result = v.d;
            } else if (clientState == 3) {
                a_2.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                result = v.m;
            } else {
                // Setting 1 before binding sends a second call made during setup into the
                // already-connecting branch; every failed bind below resets it to 0.
                cli.a = 1;
                z broadcastManager = cli.d;
                y receiverHolder = broadcastManager.b;
                Context context = broadcastManager.a;
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The b flag stops a repeated connection attempt from registering the same
                // receiver twice.
                if (!receiverHolder.b) {
                    context.registerReceiver(receiverHolder.c_4.b, intentFilter);
                    receiverHolder.b = true;
                }
                a_2.a("BillingClient", "Starting in-app billing setup.");

                // cli.g is built around listener and passed to bindService, so after a successful
                // bind this method returns without calling listener itself.
                cli.g = new t(cli, listener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> queryIntentServices = cli.e.getPackageManager().queryIntentServices(intent, 0);
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    // Only the first resolved service is considered, and it is bound only if its
                    // package matches and its class name is set.
                    ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent intent2 = new Intent(intent);
                            intent2.setComponent(component);
                            intent2.putExtra("playBillingLibraryVersion", cli.b);
                            if (cli.e.bindService(intent2, cli.g, 1)) {
                                a_2.a("BillingClient", "Service was bonded successfully.");
                                // Returns false even on success, because the action has not run
                                // yet.
                                return false;
                            }
                            a_2.b("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            a_2.b("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                // Every failure to bind, including when no matching service is found, falls
                // through here, resets the state to 0 and reports v.c.
                cli.a = 0;
                a_2.a("BillingClient", "Billing service unavailable on device.");
                result = v.c;
            }
        }
        // The listener sees the chosen result synchronously, before this method returns.
        listener.a(result);
        return false;
    }
}
