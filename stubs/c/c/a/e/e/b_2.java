// Stand-in for an obfuscated library value class (c.c.a.e.e.b_2) whose library the code does not name; its only
// caller, Helpers.timedRequest, builds one from a tag and a duration in milliseconds.
package c.c.a.e.e;

public final class b_2 {
    public final String a;
    public final long b;

    private b_2(String tag, long millis) {
        a = tag;
        b = millis;
    }

    public static b_2 d(String tag, long millis) {
        return new b_2(tag, millis);
    }
}
