// Stand-in for Google Play Billing's BillingClientStateListener (obfuscated as c.a.a.a.e_2): setup finished.
package c.a.a.a;

public interface e_2 {
    void a(g result);
}
