// Stand-in for AndroidX ConstraintSet (androidx.constraintlayout.widget.ConstraintSet): clone copies the children's
// layout params, connect ties one edge to another, applyTo writes the copies back and lays the layout out again.
package androidx.constraintlayout.widget;

import android.view.View;

import java.util.HashMap;

public class ConstraintSet {
    /**
     * Only these four sides exist here, and connect rejects any other value; AndroidX also has
     * LEFT, RIGHT and BASELINE.
     */
    public static final int TOP = 3, BOTTOM = 4, START = 6, END = 7;

    final HashMap<Integer, ConstraintLayout.a_2> params = new HashMap<>();

    public void clone(ConstraintLayout layout) {
        params.clear();
        for (int n = 0; n < layout.getChildCount(); n++) {
            View c = layout.getChildAt(n);
            if (c.getId() == View.NO_ID) throw new RuntimeException("All children of ConstraintLayout must have ids to use ConstraintSet");
            params.put(c.getId(), new ConstraintLayout.a_2(c.getLayoutParams()));
        }
    }

    public void connect(int startID, int startSide, int endID, int endSide, int margin) {
        ConstraintLayout.a_2 p = params.get(startID);
        if (p == null) params.put(startID, p = new ConstraintLayout.a_2(ConstraintLayout.a_2.WRAP_CONTENT, ConstraintLayout.a_2.WRAP_CONTENT));
        boolean vertical = startSide == TOP || startSide == BOTTOM;
        if (vertical != (endSide == TOP || endSide == BOTTOM) || (!vertical && startSide != START && startSide != END)
                || (endSide != TOP && endSide != BOTTOM && endSide != START && endSide != END)) {
            throw new IllegalArgumentException("connect " + startSide + " to " + endSide + " unknown");
        }
        boolean toNear = endSide == TOP || endSide == START;
        switch (startSide) {
            case TOP: p.h = toNear ? endID : -1; p.i = toNear ? -1 : endID; p.topMargin = margin; break;
            case BOTTOM: p.j = toNear ? endID : -1; p.k = toNear ? -1 : endID; p.bottomMargin = margin; break;
            // Start margins land on leftMargin, so this stub does not mirror them for
            // right-to-left layouts as AndroidX does.
            case START: p.q = toNear ? endID : -1; p.r = toNear ? -1 : endID; p.leftMargin = margin; break;
            default: p.t = toNear ? endID : -1; p.s = toNear ? -1 : endID; p.rightMargin = margin; break;
        }
    }

    public void applyTo(ConstraintLayout layout) {
        for (int n = 0; n < layout.getChildCount(); n++) {
            View c = layout.getChildAt(n);
            ConstraintLayout.a_2 p = params.get(c.getId());
            if (p != null) c.setLayoutParams(new ConstraintLayout.a_2(p));
        }
        layout.requestLayout();
    }
}
