/*
 * Loads the trimmed text of the fragment's address field into its WebView when the go button is
 * tapped; no scheme is added, so the text is loaded exactly as typed.
 */
package hk.alvanor.printerdemo;

import android.view.View;

final class UrlLoadClickListener implements View.OnClickListener {

    final WebViewFragment fragment;

    UrlLoadClickListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        String url = fragment.urlField.getText().toString().trim();
        fragment.webView.loadUrl(url);
    }

}
