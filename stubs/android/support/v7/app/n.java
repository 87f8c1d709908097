/*
 * Stand-in for the support library's activity base (AppCompatActivity under its minified name),
 * which no registry serves. It runs on the framework's android.app.Activity with only the members
 * that the app calls.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class n extends Activity {

    /** The delegate: this activity serves as its own. */
    public n d() {
        return this;
    }

    /** The delegate's action bar, or null when the theme has none. */
    public a a() {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    public FragmentManager b_() {
        return new FragmentManager(this);
    }
}
