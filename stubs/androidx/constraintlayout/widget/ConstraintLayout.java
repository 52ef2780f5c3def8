// Stand-in for AndroidX ConstraintLayout (androidx.constraintlayout.widget.ConstraintLayout). Children are placed
// as in a FrameLayout (layout_gravity, margins); a child whose layout params (a_2) carry constraints is then moved
// to them: an edge tied to the parent (0) or to a sibling's edge, centred when both edges of an axis are tied.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    /** LayoutParams: each constraint holds a view id, 0 for the parent, -1 for none. */
    public static class a_2 extends FrameLayout.LayoutParams {
        public int h = -1; // top to top
        public int i = -1; // top to bottom
        public int j = -1; // bottom to top
        public int k = -1; // bottom to bottom
        public int q = -1; // start to start
        public int r = -1; // start to end
        public int t = -1; // end to start
        public int s = -1; // end to end

        public a_2(int width, int height) {
            super(width, height);
        }

        public a_2(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public a_2(ViewGroup.LayoutParams source) {
            super(source instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) source) : new MarginLayoutParams(source));
            if (source instanceof FrameLayout.LayoutParams) gravity = ((FrameLayout.LayoutParams) source).gravity;
            if (source instanceof a_2) {
                a_2 o = (a_2) source;
                h = o.h; i = o.i; j = o.j; k = o.k; q = o.q; r = o.r; t = o.t; s = o.s;
            }
        }
    }

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new a_2(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new a_2(p);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new a_2(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof a_2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int pass = 0; pass < 2; pass++) { // a second pass settles chains on siblings placed later
            for (int n = 0; n < getChildCount(); n++) {
                View c = getChildAt(n);
                if (c.getVisibility() == GONE || !(c.getLayoutParams() instanceof a_2)) continue;
                a_2 p = (a_2) c.getLayoutParams();
                int x = place(c.getLeft(), c.getWidth(), edge(p.q, false, true), edge(p.r, true, true),
                        edge(p.t, false, true), edge(p.s, true, true), p.leftMargin, p.rightMargin);
                int y = place(c.getTop(), c.getHeight(), edge(p.h, false, false), edge(p.i, true, false),
                        edge(p.j, false, false), edge(p.k, true, false), p.topMargin, p.bottomMargin);
                c.layout(x, y, x + c.getWidth(), y + c.getHeight());
            }
        }
    }

    /** The edge (far: right/bottom) of the parent (id 0) or a sibling, or null when unset or not found. */
    Integer edge(int id, boolean far, boolean horizontal) {
        if (id < 0) return null;
        if (id == 0) {
            if (horizontal) return far ? getWidth() - getPaddingRight() : getPaddingLeft();
            return far ? getHeight() - getPaddingBottom() : getPaddingTop();
        }
        View v = null;
        for (int n = 0; n < getChildCount() && v == null; n++) if (getChildAt(n).getId() == id) v = getChildAt(n);
        if (v == null) return null;
        if (horizontal) return far ? v.getRight() : v.getLeft();
        return far ? v.getBottom() : v.getTop();
    }

    static int place(int current, int size, Integer startToStart, Integer startToEnd, Integer endToStart, Integer endToEnd,
                     int startMargin, int endMargin) {
        Integer start = startToStart != null ? startToStart : startToEnd;
        Integer end = endToStart != null ? endToStart : endToEnd;
        if (start != null && end != null) return (start + startMargin + end - endMargin - size) / 2;
        if (start != null) return start + startMargin;
        if (end != null) return end - endMargin - size;
        return current;
    }
}
