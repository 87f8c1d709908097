/*
 * Opens the navigation drawer from its start edge when the menu button is tapped, finding
 * drawer_layout in the hosting activity rather than in this fragment's view.
 */
package hk.alvanor.printerdemo;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class OpenMenuClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;
    OpenMenuClickListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onClick(View view) {
        ((DrawerLayout) fragment.activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
    }
}
