// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (obfuscated as c.a.a.a.b_2).
package c.a.a.a;

public interface b_2 {
    void a(g result);
}
