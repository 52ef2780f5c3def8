// Stand-in for AndroidX FragmentManager (androidx.fragment.app.FragmentManager): the working manager behind
// b.m.b.r. It keeps the added fragments and the back stack, runs committed transactions on the main looper's
// next pass (or earlier when the activity starts or resumes), moves every fragment through its lifecycle as the
// host activity (b.m.b.e_2) moves, and saves/restores its fragments across a recreate.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import b.m.b.e_2;

public class FragmentManager {
    /** Op codes of the Object[]{code, containerId, fragment, tag} entries a transaction hands in. */
    protected static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;

    final e_2 host;
    final Handler handler = new Handler(Looper.getMainLooper());
    final ArrayList<Fragment> active = new ArrayList<>();
    final ArrayList<Fragment> added = new ArrayList<>();
    /** Executed records: each holds {OP_ADD or OP_REMOVE, fragment} pairs; names parallel. */
    final ArrayList<ArrayList<Object[]>> backStack = new ArrayList<>();
    final ArrayList<String> backStackNames = new ArrayList<>();
    final ArrayList<Runnable> pending = new ArrayList<>();
    final SparseArray<Fragment> permissionRequests = new SparseArray<>();
    int state = Fragment.INITIALIZING;
    int nextRequest;
    boolean executing, destroyed;

    protected FragmentManager(e_2 host) {
        this.host = host;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = added.size() - 1; i >= 0; i--) if (tag.equals(added.get(i).tag)) return added.get(i);
        for (int i = active.size() - 1; i >= 0; i--) if (tag.equals(active.get(i).tag)) return active.get(i);
        return null;
    }

    // ---- actions: queued, then run on the main looper's next pass
    protected final void enqueueAction(Runnable action) {
        // After destroy, the action is dropped silently; AndroidX throws IllegalStateException
        // here unless state loss is allowed, and it also throws on a commit made after the state
        // was saved, a check this stub never makes.
        if (destroyed) return;
        pending.add(action);
        if (pending.size() == 1) handler.post(this::execPendingActions);
    }

    protected final void enqueueOps(List<Object[]> ops, boolean addToBackStack, String name) {
        final ArrayList<Object[]> copy = new ArrayList<>(ops);
        enqueueAction(() -> execute(copy, addToBackStack, name));
    }

    protected final void execPendingActions() {
        if (executing) return;
        executing = true;
        try {
            while (!pending.isEmpty() && !destroyed) pending.remove(0).run();
        } finally {
            executing = false;
        }
    }

    void execute(List<Object[]> ops, boolean addToBackStack, String name) {
        ArrayList<Object[]> record = new ArrayList<>();
        for (Object[] op : ops) {
            int code = (Integer) op[0];
            Fragment f = (Fragment) op[2];
            if (code == OP_REMOVE) {
                removeFragment(f);
                record.add(new Object[]{OP_REMOVE, f});
                continue;
            }
            f.containerId = (Integer) op[1];
            if (op[3] != null) f.tag = (String) op[3];
            // A replace with container id 0 just adds the fragment here, whereas AndroidX rejects
            // a zero container id for replace with IllegalArgumentException.
            if (code == OP_REPLACE && f.containerId != 0) {
                for (Fragment old : new ArrayList<>(added)) {
                    if (old != f && old.containerId == f.containerId) {
                        removeFragment(old);
                        record.add(new Object[]{OP_REMOVE, old});
                    }
                }
            }
            addFragment(f);
            record.add(new Object[]{OP_ADD, f});
        }
        if (addToBackStack) {
            backStack.add(record);
            backStackNames.add(name);
        }
        moveFragmentsToState();
    }

    /** Pops the top entry (name null, id < 0), or down to the entry of that name or index (flags 1: inclusive). */
    protected final void popBackStack(String name, int id, int flags) {
        int keep = backStack.size() - 1;
        if (name != null || id >= 0) {
            int i = backStack.size() - 1;
            while (i >= 0 && !(name != null ? name.equals(backStackNames.get(i)) : i == id)) i--;
            if (i < 0) return;
            keep = (flags & 1) != 0 ? i : i + 1;
        }
        if (keep < 0) return;
        while (backStack.size() > keep) {
            ArrayList<Object[]> record = backStack.remove(backStack.size() - 1);
            backStackNames.remove(backStackNames.size() - 1);
            for (int i = record.size() - 1; i >= 0; i--) {
                Fragment f = (Fragment) record.get(i)[1];
                if ((Integer) record.get(i)[0] == OP_ADD) removeFragment(f);
                else addFragment(f);
            }
        }
        moveFragmentsToState();
    }

    void addFragment(Fragment f) {
        // Adding a fragment that is already added does nothing here, whereas AndroidX throws
        // IllegalStateException.
        if (!active.contains(f)) active.add(f);
        if (!added.contains(f)) added.add(f);
        f.added = true;
        f.manager = this;
    }

    void removeFragment(Fragment f) {
        added.remove(f);
        f.added = false;
    }

    boolean onBackStack(Fragment f) {
        for (ArrayList<Object[]> record : backStack) for (Object[] op : record) if (op[1] == f) return true;
        return false;
    }

    // ---- lifecycle
    /** Moves the manager (and so every fragment) to a state: 0 none, 1 created, 2 views created, 3 resumed. */
    protected final void dispatchState(int newState) {
        if (newState >= Fragment.VIEW_CREATED) execPendingActions();
        state = newState;
        if (newState == Fragment.INITIALIZING) {
            destroyed = true;
            pending.clear();
        }
        moveFragmentsToState();
    }

    void moveFragmentsToState() {
        // down first (pause, remove views, destroy), then up, so a replaced view leaves before the new one comes
        for (Fragment f : new ArrayList<>(active)) {
            int target = targetState(f);
            if (target < f.state) moveToState(f, target);
            if (f.state == Fragment.INITIALIZING && !f.added && !onBackStack(f)) active.remove(f);
        }
        for (Fragment f : new ArrayList<>(active)) {
            int target = targetState(f);
            if (target > f.state) moveToState(f, target);
        }
    }

    int targetState(Fragment f) {
        if (f.added) return state;
        return onBackStack(f) ? Math.min(state, Fragment.CREATED) : Fragment.INITIALIZING;
    }

    void moveToState(Fragment f, int target) {
        while (f.state < target && f.manager == this) {
            if (f.state == Fragment.INITIALIZING) {
                f.host = host;
                f.state = Fragment.CREATED;
                f.S(f.savedState);
            } else if (f.state == Fragment.CREATED) {
                // When no view has the fragment's nonzero container id, the created view is left
                // unattached; AndroidX throws IllegalArgumentException in that case.
                ViewGroup container = f.containerId != 0 ? host.findViewById(f.containerId) : null;
                f.state = Fragment.VIEW_CREATED;
                View v = f.V(host.getLayoutInflater(), container, f.savedState);
                f.view = v;
                if (v != null) {
                    if (container != null) container.addView(v);
                    f.l0(v, f.savedState);
                }
            } else {
                f.D = false;
                f.state = Fragment.RESUMED;
                f.h0();
                // Only resume is checked for calling through to super, and the failure is an
                // IllegalStateException; AndroidX checks the other lifecycle callbacks too and
                // throws SuperNotCalledException.
                if (!f.D) throw new IllegalStateException("Fragment " + f + " did not call through to super.onResume()");
                f.savedState = null;
            }
        }
        while (f.state > target) {
            if (f.state == Fragment.RESUMED) {
                f.state = Fragment.VIEW_CREATED;
                f.onPause();
            } else if (f.state == Fragment.VIEW_CREATED) {
                f.state = Fragment.CREATED;
                f.onDestroyView();
                if (f.view != null && f.view.getParent() instanceof ViewGroup) ((ViewGroup) f.view.getParent()).removeView(f.view);
                f.view = null;
            } else {
                f.state = Fragment.INITIALIZING;
                f.onDestroy();
                f.host = null;
                f.manager = null;
            }
        }
    }

    // ---- permissions: the request code carries the requester in its upper 16 bits
    void requestPermissions(Fragment f, String[] permissions, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        int key = nextRequest = nextRequest % 0x7fff + 1;
        permissionRequests.put(key, f);
        host.requestPermissions(permissions, (key << 16) | requestCode);
    }

    /** Hands a result to the fragment that asked; false when no fragment asked with this code. */
    protected final boolean dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment f = permissionRequests.get(requestCode >>> 16);
        if (f == null) return false;
        permissionRequests.remove(requestCode >>> 16);
        if (f.host != null) f.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
        return true;
    }

    // ---- saved state
    protected final Bundle saveAllState() {
        execPendingActions();
        Bundle out = new Bundle();
        out.putInt("count", active.size());
        for (int i = 0; i < active.size(); i++) {
            Fragment f = active.get(i);
            Bundle b = new Bundle();
            b.putString("class", f.getClass().getName());
            b.putString("tag", f.tag);
            b.putInt("container", f.containerId);
            b.putBundle("args", f.g_2);
            b.putInt("target", active.indexOf(f.target));
            b.putInt("code", f.targetRequestCode);
            Bundle st = f.savedState;
            // Only the onSaveInstanceState bundle is kept, whereas AndroidX also saves the state
            // of the fragment's view hierarchy.
            if (f.state >= Fragment.CREATED) f.onSaveInstanceState(st = new Bundle());
            b.putBundle("state", st);
            out.putBundle("f" + i, b);
        }
        int[] order = new int[added.size()];
        for (int i = 0; i < order.length; i++) order[i] = active.indexOf(added.get(i));
        out.putIntArray("added", order);
        out.putStringArrayList("names", backStackNames);
        for (int j = 0; j < backStack.size(); j++) {
            ArrayList<Object[]> record = backStack.get(j);
            int[] ops = new int[record.size() * 2];
            for (int k = 0; k < record.size(); k++) {
                ops[2 * k] = (Integer) record.get(k)[0];
                ops[2 * k + 1] = active.indexOf(record.get(k)[1]);
            }
            out.putIntArray("record" + j, ops);
        }
        return out;
    }

    protected final void restoreAllState(Bundle in) {
        if (in == null) return;
        int count = in.getInt("count");
        for (int i = 0; i < count; i++) {
            Bundle b = in.getBundle("f" + i);
            Fragment f;
            try {
                f = (Fragment) Class.forName(b.getString("class"), true, host.getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // AndroidX reports such a failure with Fragment.InstantiationException instead.
                throw new IllegalStateException("Unable to instantiate fragment " + b.getString("class"), e);
            }
            f.tag = b.getString("tag");
            f.containerId = b.getInt("container");
            f.g_2 = b.getBundle("args");
            f.targetRequestCode = b.getInt("code");
            f.savedState = b.getBundle("state");
            f.manager = this;
            active.add(f);
        }
        for (int i = 0; i < count; i++) {
            int t = in.getBundle("f" + i).getInt("target");
            if (t >= 0) active.get(i).target = active.get(t);
        }
        for (int i : in.getIntArray("added")) addFragment(active.get(i));
        ArrayList<String> names = in.getStringArrayList("names");
        for (int j = 0; names != null && j < names.size(); j++) {
            int[] ops = in.getIntArray("record" + j);
            ArrayList<Object[]> record = new ArrayList<>();
            for (int k = 0; k < ops.length; k += 2) record.add(new Object[]{ops[k], active.get(ops[k + 1])});
            backStack.add(record);
            backStackNames.add(names.get(j));
        }
    }
}
