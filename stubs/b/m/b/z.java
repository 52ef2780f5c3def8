// Stand-in for AndroidX FragmentTransaction (obfuscated as b.m.b.z): collects operations until commit.
package b.m.b;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public abstract class z {
    // op codes as androidx.fragment.app.FragmentManager reads them
    static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;

    final ArrayList<Object[]> ops = new ArrayList<>();
    boolean addToBackStack;
    String name;

    /** replace(containerViewId, fragment): removes the fragments in that container and adds this one. */
    public z e(int containerViewId, Fragment fragment) {
        ops.add(new Object[]{OP_REPLACE, containerViewId, fragment, null});
        return this;
    }

    public z addToBackStack(String name) {
        this.addToBackStack = true;
        this.name = name;
        return this;
    }

    z add(Fragment fragment, String tag) {
        ops.add(new Object[]{OP_ADD, 0, fragment, tag});
        return this;
    }

    z remove(Fragment fragment) {
        ops.add(new Object[]{OP_REMOVE, 0, fragment, null});
        return this;
    }

    /** commit: the manager runs it on the main looper's next pass. */
    public abstract void c();
}
