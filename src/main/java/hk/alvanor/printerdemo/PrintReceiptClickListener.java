/*
 * Starts printing the sample receipt from the receipt screen. It first shows a modal,
 * non-cancelable connecting dialog and stores it on the fragment, then has ReceiptFormatter print
 * through the shared printer with the fragment's language and the header, footer and barcode
 * checkbox states. The dialog is closed later by ReceiptFragment.onStatus.
 */
package hk.alvanor.printerdemo;

import android.app.ProgressDialog;
import android.view.View;

import hk.alvanor.printerdemo.util.ReceiptFormatter;

final class PrintReceiptClickListener implements View.OnClickListener {

    final ReceiptFragment receiptFragment;

    PrintReceiptClickListener(ReceiptFragment receiptFragment) {
        this.receiptFragment = receiptFragment;
    }

    @Override public void onClick(View v) {
        receiptFragment.progressDialog = ProgressDialog.show(receiptFragment.getActivity(), "",
                receiptFragment.getString(R.string.connection_connecting), true, false);
        new ReceiptFormatter(receiptFragment.getActivity(), receiptFragment.language)
                .printReceipt(receiptFragment.printer, receiptFragment.headerBox.isChecked(),
                        receiptFragment.footerBox.isChecked(),
                        receiptFragment.barcodeBox.isChecked());
    }

}
