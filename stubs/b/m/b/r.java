// Stand-in for AndroidX's fragment manager implementation (obfuscated as b.m.b.r): the obfuscated names over
// androidx.fragment.app.FragmentManager, plus the package-private hooks the host activity (e_2) and the
// transactions (z, a_2) use.
package b.m.b;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class r extends FragmentManager {
    /** A queued pop of the back stack: name null and id -1 pop the top entry. */
    public class f {
        final String name;
        final int id, flags;

        public f(String name, int id, int flags) {
            this.name = name;
            this.id = id;
            this.flags = flags;
        }
    }

    r(e_2 host) {
        super(host);
    }

    /** findFragmentByTag */
    public Fragment H(String tag) {
        return findFragmentByTag(tag);
    }

    /** Enqueues an action (here: a back stack pop), run on the main looper's next pass. */
    public void z(f op, boolean allowStateLoss) {
        enqueueAction(() -> popBackStack(op.name, op.id, op.flags));
    }

    void commit(z t) {
        enqueueOps(t.ops, t.addToBackStack, t.name);
    }

    void dispatch(int state) {
        dispatchState(state);
    }

    Bundle save() {
        return saveAllState();
    }

    void restore(Bundle state) {
        restoreAllState(state);
    }

    boolean permissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return dispatchPermissionsResult(requestCode, permissions, grantResults);
    }
}
