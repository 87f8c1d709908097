/*
 * Builds the about screen: it inflates the layout, fills the version label from the installed
 * package info, and connects the email, website and product-browse views to listener objects that
 * each hold this fragment.
 */
package hk.alvanor.printerdemo;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class AboutFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        TextView versionView = (TextView)v.findViewById(R.id.about_app_version);
        // If the package manager can't find this app's own package, the stack trace is printed and
        // the version label keeps whatever text the layout gave it.
        try {
            versionView.setText(
                    getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException nameNotFound) {
            nameNotFound.printStackTrace();
        }

        ((TextView)v.findViewById(R.id.about_app_email))
                .setOnClickListener(new EmailClickListener(this));
        ((TextView)v.findViewById(R.id.about_app_website))
                .setOnClickListener(new WebsiteClickListener(this));
        ((Button)v.findViewById(R.id.about_browse_product))
                .setOnClickListener(new BrowseProductClickListener(this));

        return v;
    }

}
