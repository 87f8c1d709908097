/*
 * Exposes two methods to JavaScript in the web view screen: one prints the sample receipt with
 * header, footer and barcode all on, and the other opens the cash drawer. Both work on the
 * fragment's printer, and the receipt path also sets the fragment's progress dialog.
 */
package hk.alvanor.printerdemo;

import android.app.ProgressDialog;
import android.webkit.JavascriptInterface;

import hk.alvanor.printerdemo.util.ReceiptFormatter;

final class ReceiptPrinterBridge {

    final WebViewFragment webFragment;

    ReceiptPrinterBridge(WebViewFragment webFragment) {
        this.webFragment = webFragment;
    }

    @JavascriptInterface public void printSampleReceipt(int language) {
        int lang;
        // The page passes 1 to 4 for English, traditional Chinese, simplified Chinese and
        // Japanese, and any other value prints in English; for example printSampleReceipt(3)
        // prints simplified Chinese and printSampleReceipt(0) prints English.
        switch (language) {
            case 1:
                lang = ReceiptFormatter.Language.ENGLISH;
                break;
            case 2:
                lang = ReceiptFormatter.Language.TRADITIONAL_CHINESE;
                break;
            case 3:
                lang = ReceiptFormatter.Language.SIMPLIFIED_CHINESE;
                break;
            case 4:
                lang = ReceiptFormatter.Language.JAPANESE;
                break;
            default:
                lang = ReceiptFormatter.Language.ENGLISH;
                break;
        }
        // The dialog is stored on the fragment so WebViewFragment.onStatus can dismiss it when the
        // printer reports back.
        webFragment.progressDialog = ProgressDialog.show(webFragment.getActivity(), "",
                webFragment.getString(R.string.connection_connecting), true, false);
        new ReceiptFormatter(webFragment.getActivity(), lang).printReceipt(webFragment.printer, true,
                true, true);
    }

    @JavascriptInterface public void openDrawer() {
        // The drawer command is queued and then sent right away, with no dialog shown on this
        // path.
        webFragment.printer.openCashDrawer();
        webFragment.printer.send(false);
    }

}
