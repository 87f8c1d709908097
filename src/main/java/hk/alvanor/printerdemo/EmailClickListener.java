/*
 * Opens a chooser of mail apps addressed to a fixed contact address when the about screen's email
 * view is tapped, using the fragment both to start the activity and to load the chooser title.
 */
package hk.alvanor.printerdemo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class EmailClickListener implements View.OnClickListener {

    final AboutFragment aboutFragment;

    EmailClickListener(AboutFragment aboutFragment) {
        this.aboutFragment = aboutFragment;
    }

    @Override public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "contact@vendor.example", null));
        aboutFragment.startActivity(Intent.createChooser(intent,
                aboutFragment.getString(R.string.about_email_dialog_title)));
    }

}
