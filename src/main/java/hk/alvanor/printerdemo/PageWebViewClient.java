/*
 * Keeps link navigation inside the fragment's WebView and copies the URL of each finished page
 * into the fragment's address field.
 */
package hk.alvanor.printerdemo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageWebViewClient extends WebViewClient {

    final WebViewFragment fragment;

    PageWebViewClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true tells WebView the host handled the URL, which is then loaded in the same view
     * rather than handed to another app.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        fragment.webView.loadUrl(url);
        return true;
    }

    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.urlField.setText(url);
    }

}
