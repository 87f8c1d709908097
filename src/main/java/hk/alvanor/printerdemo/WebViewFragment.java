/*
 * Shows a WebView that starts on a bundled HTML asset and lets that page's JavaScript print
 * through the shared printer via a bridge object named ReceiptPrinter. PageWebViewClient keeps
 * navigation inside the view and updates urlField, and UrlLoadClickListener loads typed addresses.
 * Like the other screens, it takes MainActivity's printer in onActivityCreated and becomes its
 * status listener, so status reports close the bridge's connecting dialog and show a toast.
 */
package hk.alvanor.printerdemo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import hk.alvanor.printer.Printer;
import hk.alvanor.printer.transport.StatusListener;
import hk.alvanor.printerdemo.util.PrintUtils;

public final class WebViewFragment extends android.support.v4.app.Fragment implements StatusListener {

    WebView webView;
    Printer printer;
    EditText urlField;
    ProgressDialog progressDialog;

    /**
     * Both helpers are created with the fragment, before any view exists, so they read webView,
     * urlField and printer only when they are called.
     */
    private Object jsBridge = new ReceiptPrinterBridge(this);
    private WebViewClient pageClient = new PageWebViewClient(this);

    public WebViewFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        printer = ((MainActivity)getActivity()).printer;
        printer.listener = this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView)v.findViewById(R.id.webView);
        ((ImageButton)v.findViewById(R.id.imageButton1))
                .setOnClickListener(new UrlLoadClickListener(this));
        urlField = (EditText)v.findViewById(android.R.id.edit);
        webView.setWebViewClient(pageClient);
        // JavaScript must be on for the page to reach the bridge, and the interface is added
        // before loadUrl because it only takes effect for pages loaded after it is added.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "ReceiptPrinter");
        webView.loadUrl("file:///android_asset/main.html");
        return v;
    }

    /**
     * The dialog is null until the bridge starts a receipt print, hence the check; the toast text
     * comes from printer.status rather than from the status argument.
     */
    @Override public void onStatus(int status) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        PrintUtils.showToast(getActivity(), StatusListener.Messages.messageFor(printer.status));
    }

}
