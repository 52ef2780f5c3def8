// Stand-in for Google Play Billing's AcknowledgePurchaseParams (obfuscated as c.a.a.a.a_2): a = purchase token.
package c.a.a.a;

public class a_2 {
    public String a;
}
