// Stand-in for AndroidX DialogFragment (obfuscated as b.m.b.c_2): F0 builds the Dialog when the fragment
// creates its view, it shows once the fragment resumes, cancel reaches onCancel, and any dismiss (E0, a button,
// a cancel) removes the fragment from its manager.
package b.m.b;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class c_2 extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /** The dialog, from view creation until the fragment's view is destroyed. */
    public Dialog d0;
    boolean dismissed, viewDestroyed;
    r owner;

    public Dialog F0(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    /** show(manager, tag) */
    public void H0(FragmentManager manager, String tag) {
        dismissed = false;
        owner = (r) manager;
        new a_2(owner).add(this, tag).c();
    }

    /** dismiss: closes the dialog and removes this fragment. */
    public void E0(boolean allowStateLoss, boolean fromOnDismiss) {
        if (dismissed) return;
        dismissed = true;
        if (d0 != null) {
            d0.setOnDismissListener(null);
            d0.dismiss();
        }
        if (owner != null) new a_2(owner).remove(this).c();
    }

    @Override
    public View V(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed = false;
        owner = y();
        d0 = F0(savedInstanceState);
        d0.setOnCancelListener(this);
        d0.setOnDismissListener(this);
        return null;
    }

    @Override
    public void h0() {
        super.h0();
        if (d0 != null && !dismissed && !d0.isShowing()) d0.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (d0 != null) {
            viewDestroyed = true;
            d0.setOnDismissListener(null);
            d0.dismiss();
            d0 = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!viewDestroyed) E0(true, true);
    }
}
