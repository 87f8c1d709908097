/*
 * Ends the hosting activity when Quit is tapped; ConnectionFragment.onPause still runs and saves
 * the form.
 */
package hk.alvanor.printerdemo;

import android.view.View;

final class QuitClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;
    QuitClickListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onClick(View view) {
        fragment.activity.finish();
    }
}
