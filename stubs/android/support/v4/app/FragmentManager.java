/*
 * Stand-in for the support library's fragment manager and transaction (under their minified
 * names), which no registry serves: wrappers around the framework's android.app.FragmentManager
 * that put each fragment in the content view of the activity's DrawerLayout.
 */
package android.support.v4.app;

import android.app.Activity;
import android.view.ViewGroup;

public class FragmentManager {

    private final Activity activity;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    /** Begins a transaction. */
    public Transaction a() {
        return new Transaction(activity.getFragmentManager().beginTransaction(), contentId());
    }

    /** The id of the DrawerLayout's content view: its first child. */
    private int contentId() {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        return ((ViewGroup) root.getChildAt(0)).getChildAt(0).getId();
    }

    public static class Transaction {

        private final android.app.FragmentTransaction transaction;
        private final int containerId;

        Transaction(android.app.FragmentTransaction transaction, int containerId) {
            this.transaction = transaction;
            this.containerId = containerId;
        }

        /** Replaces the shown fragment. */
        public Transaction a(Fragment fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        /** Commits. */
        public int a() {
            return transaction.commit();
        }
    }
}
