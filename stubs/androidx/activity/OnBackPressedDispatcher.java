// Stand-in for AndroidX OnBackPressedDispatcher (androidx.activity.OnBackPressedDispatcher; field f of the
// activity). A press goes to the last added enabled callback whose fragment is added; callbacks of destroyed
// fragments are dropped; when none takes the press, the fallback (the activity's finish) runs.
package androidx.activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    final Runnable fallback;
    final ArrayList<Object[]> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(Fragment owner, OnBackPressedCallback callback) {
        callbacks.add(new Object[]{owner, callback});
    }

    public void a(Fragment owner, OnBackPressedCallback callback) {
        addCallback(owner, callback);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Fragment owner = (Fragment) callbacks.get(i)[0];
            OnBackPressedCallback callback = (OnBackPressedCallback) callbacks.get(i)[1];
            if (owner.n() == null) callbacks.remove(i);
            else if (callback.enabled && owner.I()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
