// Stand-in for Google Play Billing's ConsumeResponseListener (obfuscated as c.a.a.a.i).
package c.a.a.a;

public interface i {
    void a(g result, String purchaseToken);
}
