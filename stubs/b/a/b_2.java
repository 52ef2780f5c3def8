// Stand-in for AndroidX OnBackPressedCallback under its obfuscated name (b.a.b_2): a() handles the press.
package b.a;

import androidx.activity.OnBackPressedCallback;

public abstract class b_2 extends OnBackPressedCallback {
    public b_2(boolean enabled) {
        super(enabled);
    }

    public abstract void a();

    @Override
    public final void handleOnBackPressed() {
        a();
    }
}
