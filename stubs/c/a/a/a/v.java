// Stand-in for Google Play Billing's table of ready-made BillingResults (obfuscated as c.a.a.a.v).
package c.a.a.a;

public final class v {
    public static final g c = a(3);   // BILLING_UNAVAILABLE: no Play Store service
    public static final g d = a(5);   // DEVELOPER_ERROR: already connecting
    public static final g f = a(5);   // DEVELOPER_ERROR: bad input
    public static final g g = a(-2);  // FEATURE_NOT_SUPPORTED: extra params for the buy intent
    public static final g h = a(-2);  // FEATURE_NOT_SUPPORTED: offer tokens
    public static final g l = a(0);   // OK
    public static final g m = a(-1);  // SERVICE_DISCONNECTED
    public static final g n = a(-3);  // SERVICE_TIMEOUT
    public static final g o = a(-2);  // FEATURE_NOT_SUPPORTED: subscriptions
    public static final g p = a(-2);  // FEATURE_NOT_SUPPORTED: subscription update
    public static final g q = a(-2);  // FEATURE_NOT_SUPPORTED: multi-item purchases

    static g a(int code) {
        g r = new g();
        r.a = code;
        return r;
    }
}
