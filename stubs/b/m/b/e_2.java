// Stand-in for AndroidX FragmentActivity (obfuscated as b.m.b.e_2): an android.app.Activity that owns a fragment
// manager (v) and a back dispatcher (f), and moves its fragments along with its own lifecycle.
package b.m.b;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;

public class e_2 extends Activity {
    static final String FRAGMENTS = "b.m.b:fragments";

    final r fragments = new r(this);
    /** The back dispatcher: fragments' callbacks first, finish() when none takes the press. */
    public final OnBackPressedDispatcher f = new OnBackPressedDispatcher(this::finish);

    /** getSupportFragmentManager */
    public r v() {
        return fragments;
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) fragments.restore(savedInstanceState.getBundle(FRAGMENTS));
        fragments.dispatch(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(3);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(2);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(0);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(FRAGMENTS, fragments.save());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!fragments.permissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        f.onBackPressed();
    }
}
