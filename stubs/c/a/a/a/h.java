// Stand-in for Google Play Billing's ConsumeParams (obfuscated as c.a.a.a.h): a = purchase token.
package c.a.a.a;

public class h {
    public String a;
}
