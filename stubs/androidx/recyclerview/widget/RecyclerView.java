// Stand-in for AndroidX RecyclerView (androidx.recyclerview.widget.RecyclerView). The code only asks it for the
// label that names it in messages (A()); it holds no items.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** The label used in error messages: this view and its context. */
    public String A() {
        return " " + super.toString() + ", context:" + getContext();
    }
}
