// Stand-in for Material Components' NavigationView (com.google.android.material.navigation.NavigationView): holds
// the menu named by its `menu` attribute, shows the visible items as rows, and hands a tapped row's item to the
// listener (a_2, onNavigationItemSelected).
package com.google.android.material.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Draws each visible item as a plain title row, with no icons, header, submenus or checked
 * highlight. It rebuilds the rows only while measuring, so menu edits show after the next layout
 * pass.
 */
public class NavigationView extends FrameLayout {
    public interface a_2 {
        boolean a(MenuItem item);
    }

    final Menu menu;
    final LinearLayout rows;
    final ArrayList<Object> shown = new ArrayList<>();
    a_2 listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new PopupMenu(context, this).getMenu();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, 0);
                if (res != 0) new MenuInflater(context).inflate(res, menu);
            }
        }
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(a_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        syncRows();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) { // at most 280dp wide
            int max = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
            int avail = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? max : MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(max, avail), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Rebuilds the rows when the visible items or their titles changed since the last pass. */
    void syncRows() {
        ArrayList<Object> now = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                now.add(item);
                now.add(String.valueOf(item.getTitle()));
            }
        }
        if (now.equals(shown)) return;
        shown.clear();
        shown.addAll(now);
        rows.removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < now.size(); i += 2) {
            final MenuItem item = (MenuItem) now.get(i);
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                // The listener's return value is dropped, so no item becomes checked. Material's
                // NavigationView checks a checkable item when the listener returns true.
                if (listener != null) listener.a(item);
            });
            rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
