// Stand-in for Google Play Billing's BillingResult (obfuscated as c.a.a.a.g): a = the response code.
package c.a.a.a;

public class g {
    public int a;
}
