/*
 * Handles a tap in the navigation drawer list by swapping the matching screen into the activity's
 * content frame, setting the action bar title to the tapped menu entry and closing the drawer. It
 * reads the activity's package-visible fields directly, so MainActivity must have set them in
 * onCreate before any tap arrives.
 */
package hk.alvanor.printerdemo;

import android.view.View;
import android.widget.AdapterView;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    DrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        android.support.v4.app.Fragment fragment = null;
        // Positions 0 to 5 follow the order of the menu string array, because the title set below
        // is read from the adapter at the same position.
        switch (position) {
            case 0:
                fragment = new ConnectionFragment();
                break;
            case 1:
                fragment = new GeneralFragment();
                break;
            case 2:
                fragment = new GraphicsFragment();
                break;
            case 3:
                fragment = new ReceiptFragment();
                break;
            case 4:
                fragment = new WebViewFragment();
                break;
            case 5:
                fragment = new AboutFragment();
                break;
            default:
                break;
        }
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        activity.actionBar.setTitle(activity.menuAdapter.getItem(position));
        activity.drawerLayout.closeDrawers();
    }

}
