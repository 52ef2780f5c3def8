// Stand-in for Google Play Billing's BillingClient implementation (obfuscated as c.a.a.a.d_2): binds the Play
// Store's billing service (BillingManager.runWhenConnected) and runs every request over its interface on a
// worker executor, handing results to the listeners on the main thread.
package c.a.a.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class d_2 extends c_2 {
    public volatile int a;                          // 0 disconnected, 1 connecting, 2 connected, 3 closed
    public final String b;                          // library version sent to the store
    public final z d;
    public final Context e;
    public volatile IInAppBillingService f;
    public volatile t g;
    // What the store supports: subscriptions, subscription update, extra params, pending purchases (l),
    // offer tokens, SKU package name, multi-item purchases; q = the app allows pending purchases.
    public volatile boolean h, i, k, l, n, o, p, q;
    public ExecutorService r;
    private final Handler main = new Handler(Looper.getMainLooper());

    public d_2(String version, Context context, k listener) {
        b = version != null ? version : "3.0.3";
        Context app = context.getApplicationContext();
        e = app != null ? app : context;
        d = new z(e, listener);
        q = true;
    }

    @Override
    public boolean b() {
        return a == 2 && f != null && g != null;
    }

    @Override
    public void a(a_2 params, b_2 listener) {
        if (!b()) {
            listener.a(v.m);
        } else if (TextUtils.isEmpty(params.a)) {
            c.d.b.a.g.g.a_2.b("BillingClient", "Please provide a valid purchase token.");
            listener.a(v.f);
        } else if (g(() -> {
            g result;
            try {
                Bundle extras = new Bundle();
                extras.putString("playBillingLibraryVersion", b);
                result = v.a(c.d.b.a.g.g.a_2.d(f.acknowledgePurchase(9, e.getPackageName(), params.a, extras), "BillingClient"));
            } catch (Exception ex) {
                c.d.b.a.g.g.a_2.b("BillingClient", "Error acknowledge purchase; ex: " + ex);
                result = v.m;
            }
            final g r = result;
            post(() -> listener.a(r));
            return null;
        }, 30000L, () -> listener.a(v.n)) == null) {
            listener.a(e());
        }
    }

    @Override
    public Purchase.a_2 c(String skuType) {
        if (!b()) {
            return new Purchase.a_2(v.m, null);
        }
        if (TextUtils.isEmpty(skuType)) {
            c.d.b.a.g.g.a_2.b("BillingClient", "Please provide a valid SKU type.");
            return new Purchase.a_2(v.f, null);
        }
        Future<Purchase.a_2> future = g(() -> purchases(skuType), 5000L, null);
        if (future == null) {
            return new Purchase.a_2(e(), null);
        }
        try {
            return future.get(5000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException ex) {
            return new Purchase.a_2(v.n, null);
        } catch (Exception ex) {
            return new Purchase.a_2(v.a(6), null);
        }
    }

    private Purchase.a_2 purchases(String skuType) throws Exception {
        List<Purchase> all = new ArrayList<>();
        String token = null;
        do {
            Bundle answer = f.getPurchases(3, e.getPackageName(), skuType, token);
            int code = c.d.b.a.g.g.a_2.d(answer, "BillingClient");
            List<Purchase> page = code == 0 ? y.purchases(answer) : null;
            if (page == null) {
                c.d.b.a.g.g.a_2.b("BillingClient", "getPurchases() failed. Response code: " + code);
                return new Purchase.a_2(v.a(code != 0 ? code : 6), null);
            }
            all.addAll(page);
            token = answer.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        return new Purchase.a_2(v.l, all);
    }

    /** The result to deliver when a request could not be scheduled. */
    public g e() {
        return a == 0 || a == 3 ? v.m : v.a(6);
    }

    /** Reports a failed buy flow to the purchases-updated listener. */
    public void f(g result) {
        post(() -> d.b.a.b(result, null));
    }

    /**
     * Runs task on the executor; if it has not finished shortly before timeout ms it is cancelled and
     * onTimeout runs on the main thread. Null when the task could not be scheduled.
     */
    public <T> Future<T> g(Callable<T> task, long timeout, Runnable onTimeout) {
        try {
            if (r == null) {
                r = Executors.newCachedThreadPool(job -> {
                    Thread thread = new Thread(job, "PlayBillingLibrary");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            Future<T> future = r.submit(task);
            main.postDelayed(() -> {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    c.d.b.a.g.g.a_2.b("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }, (long) (timeout * 0.95));
            return future;
        } catch (Exception ex) {
            c.d.b.a.g.g.a_2.b("BillingClient", "Async task throws exception " + ex);
            return null;
        }
    }

    void post(Runnable job) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            job.run();
        } else {
            main.post(job);
        }
    }
}
