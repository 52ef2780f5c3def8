// Stand-in for AndroidX Fragment (androidx.fragment.app.Fragment), called under its real and its obfuscated
// member names. FragmentManager drives the lifecycle through the obfuscated entry points (S, V, l0, h0), whose
// default bodies hand on to the real-named callbacks.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.m.b.e_2;
import b.m.b.r;

public class Fragment {
    /**
     * There are only four states here, whereas an AndroidX Fragment also goes through attach,
     * start and stop steps with onAttach, onStart, onStop and onDetach, which nothing in this stub
     * calls.
     */
    static final int INITIALIZING = 0, CREATED = 1, VIEW_CREATED = 2, RESUMED = 3;

    int state = INITIALIZING;
    e_2 host;
    FragmentManager manager;
    boolean added;
    int containerId;
    String tag;
    View view;
    Bundle savedState;
    int targetRequestCode;
    Fragment target;

    /** The arguments (setArguments = x0). */
    public Bundle g_2;
    /** Set by each lifecycle callback; the manager checks that resume called through. */
    public boolean D;

    // lifecycle: obfuscated entry points, real-named callbacks
    public void S(Bundle savedInstanceState) { onCreate(savedInstanceState); }
    public void onCreate(Bundle savedInstanceState) { D = true; }
    public View V(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void l0(View view, Bundle savedInstanceState) { onViewCreated(view, savedInstanceState); }
    public void onViewCreated(View view, Bundle savedInstanceState) {}
    public void h0() { onResume(); }
    public void onResume() { D = true; }
    public void onPause() { D = true; }
    public void onDestroyView() { D = true; }
    public void onDestroy() { D = true; }
    public void onSaveInstanceState(Bundle outState) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    // arguments and target
    public void x0(Bundle args) { g_2 = args; }
    /**
     * No checks are made here, whereas AndroidX setTargetFragment throws IllegalArgumentException
     * when the target belongs to another fragment manager or would create a target cycle.
     */
    public void C0(Fragment fragment, int requestCode) { target = fragment; targetRequestCode = requestCode; }
    public final Fragment G() { return target; }

    // host and manager
    public final e_2 n() { return host; }
    public final e_2 getActivity() { return host; }
    public final e_2 r0() { return requireActivity(); }
    public final e_2 requireActivity() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return host;
    }
    public Context getContext() { return host; }
    public final Context requireContext() { return requireActivity(); }
    public final r y() {
        if (manager == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return (r) manager;
    }
    public final boolean I() { return host != null && added; }
    public final View getView() { return view; }

    // resources
    public final Resources A() { return requireContext().getResources(); }
    public final Resources getResources() { return A(); }
    public final String F(int resId) { return A().getString(resId); }
    public final String getString(int resId) { return F(resId); }

    // activities and permissions
    public void D0(Intent intent) { requireActivity().startActivity(intent); }
    public void startActivity(Intent intent) { D0(intent); }
    public final void requestPermissions(String[] permissions, int requestCode) {
        y();
        manager.requestPermissions(this, permissions, requestCode);
    }
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return host != null && host.shouldShowRequestPermissionRationale(permission);
    }
}
