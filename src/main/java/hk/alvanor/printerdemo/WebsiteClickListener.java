/*
 * Click handler for the About screen that opens a fixed website address through a view intent
 * started from the fragment.
 */
package hk.alvanor.printerdemo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class WebsiteClickListener implements View.OnClickListener {

    final AboutFragment aboutFragment;

    WebsiteClickListener(AboutFragment aboutFragment) {
        this.aboutFragment = aboutFragment;
    }

    @Override public void onClick(View v) {
        aboutFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/")));
    }

}
