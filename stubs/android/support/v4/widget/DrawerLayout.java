/*
 * Stand-in for the support library's DrawerLayout, which no registry serves. A FrameLayout whose
 * children with a start or end layout_gravity are drawers: hidden at first, shown when opened.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (side(child) != 0) {
            child.setVisibility(View.GONE);
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /** Opens the start drawer. */
    public void a() {
        View drawer = b(Gravity.START);
        if (drawer != null) {
            drawer.setVisibility(View.VISIBLE);
            if (listener != null) listener.onDrawerOpened(drawer);
        }
    }

    /** Closes a drawer. */
    public void e(View drawer) {
        drawer.setVisibility(View.GONE);
        if (listener != null) listener.onDrawerClosed(drawer);
    }

    /** Closes all drawers. */
    public void a(boolean peekingOnly) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (side(child) != 0 && f(child)) e(child);
        }
    }

    /** The lock mode of a drawer: always unlocked. */
    public int a(int gravity) {
        return 0;
    }

    /** The drawer with this gravity, or null. */
    public View b(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (side(getChildAt(i)) == wanted) return getChildAt(i);
        }
        return null;
    }

    /** Whether a drawer shows. */
    public static boolean f(View drawer) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    /** Names a gravity. */
    public static String c(int gravity) {
        return (gravity & Gravity.START) == Gravity.START ? "START" : Integer.toHexString(gravity);
    }

    /** A child's horizontal side, LEFT or RIGHT, or 0 for the content. */
    private int side(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) return 0;
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }
}
