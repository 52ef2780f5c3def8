// Stand-in for AndroidX DrawerLayout (androidx.drawerlayout.widget.DrawerLayout). The first child is the content;
// a child with a start/end layout_gravity is a drawer, kept invisible while closed. An open drawer dims the content,
// and a tap outside it closes it.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int absoluteSide(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    boolean isDrawer(View child) {
        int g = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (g == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) return false;
        int side = absoluteSide(g);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (isDrawer(child)) child.setVisibility(INVISIBLE);
    }

    /** findDrawerWithGravity */
    public View e(int gravity) {
        int side = absoluteSide(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && absoluteSide(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity) == side) return child;
        }
        return null;
    }

    /** isDrawerOpen */
    public boolean m(View drawer) {
        if (!isDrawer(drawer)) throw new IllegalArgumentException("View " + drawer + " is not a drawer");
        return drawer.getVisibility() == VISIBLE;
    }

    /** closeDrawer */
    public void b(int gravity) {
        setDrawerOpen(gravity, false);
    }

    /**
     * The animate flag is ignored and the drawer shows at once, whereas AndroidX DrawerLayout
     * slides it in when animate is true.
     */
    public void openDrawer(int gravity, boolean animate) {
        setDrawerOpen(gravity, true);
    }

    void setDrawerOpen(int gravity, boolean open) {
        View drawer = e(gravity);
        if (drawer == null) throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down touch outside an open drawer is handled, and it closes that drawer at once;
        // AndroidX DrawerLayout closes on the tap's release and also opens and closes drawers by
        // edge swipes and drags, which this stub lacks.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean closed = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                boolean inside = ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom();
                if (isDrawer(child) && child.getVisibility() == VISIBLE && !inside) {
                    child.setVisibility(INVISIBLE);
                    closed = true;
                }
            }
            if (closed) {
                invalidate();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawer(child)) {
            for (int i = 0; i < getChildCount(); i++) {
                if (isDrawer(getChildAt(i)) && getChildAt(i).getVisibility() == VISIBLE) {
                    canvas.drawColor(0x99000000);
                    break;
                }
            }
        }
        return result;
    }
}
