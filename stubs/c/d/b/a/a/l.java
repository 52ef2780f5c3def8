// Stand-in for Google Mobile Ads' LoadAdError under its obfuscated name (c.d.b.a.a.l).
package c.d.b.a.a;

import com.google.android.gms.ads.LoadAdError;

public class l extends LoadAdError {
    public l(int code, String message) {
        super(code, message);
    }
}
