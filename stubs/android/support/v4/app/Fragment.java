/*
 * Stand-in for the support library's Fragment (under its minified member names), which no
 * registry serves: the framework's android.app.Fragment, its lifecycle handed on to a(), b(),
 * l(), m() and a(int, int, Intent).
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    /** The host while attached, null otherwise. */
    public Host r;

    public static final class Host {
        /** Starts an activity for a fragment's result. */
        public void a(Fragment fragment, Intent intent, int requestCode) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        r = new Host();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        r = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        b(savedInstanceState);
    }

    public void b(Bundle savedInstanceState) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        l();
    }

    public void l() {
    }

    @Override
    public final void onPause() {
        super.onPause();
        m();
    }

    public void m() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public Activity c() {
        return getActivity();
    }

    public Context b() {
        return getContext();
    }

    public Resources d() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
