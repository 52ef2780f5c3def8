// Stand-in for Google Play Billing's SKU id holder of a details request (obfuscated as c.a.a.a.x).
package c.a.a.a;

public class x {
    final String a;

    public x(String sku) {
        a = sku;
    }
}
