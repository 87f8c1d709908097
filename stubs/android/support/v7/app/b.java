/*
 * Stand-in for the support library's drawer toggle (ActionBarDrawerToggle under its minified
 * name), which no registry serves. It listens to the DrawerLayout and shows the up indicator on
 * the framework's action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class b implements DrawerLayout.DrawerListener {

    private final Activity activity;
    /** The drawer layout that this toggle opens and closes. */
    public final DrawerLayout a;
    /** The up indicator. */
    public Drawable b;
    /** Whether the drawer indicator is on: the home button toggles the drawer only then. */
    public boolean c_3 = true;
    /** Whether a custom indicator is set. */
    public boolean d;

    public b(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        a = drawerLayout;
    }

    /** Readies the toggle once after construction. */
    public void d() {
        b = e();
    }

    /** Syncs the indicator with the drawer. */
    public void c() {
        if (c_3 && activity.getActionBar() != null) {
            activity.getActionBar().setHomeAsUpIndicator(b);
        }
    }

    /** The theme's up indicator. */
    public Drawable e() {
        TypedArray attrs = activity.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        Drawable indicator = attrs.getDrawable(0);
        attrs.recycle();
        return indicator;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        c();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        c();
    }
}
