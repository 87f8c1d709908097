/*
 * Receipt-printing screen: the user picks a receipt language and whether to include header, footer
 * and barcode, and PrintReceiptClickListener prints through the printer shared by MainActivity.
 * The fragment becomes that printer's status listener in onActivityCreated, so each status report
 * dismisses the connecting dialog and shows a toast built from the printer's current status.
 * onCreateView must run before onActivityCreated, because the latter uses the status label and
 * checkboxes it finds.
 */
package hk.alvanor.printerdemo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import hk.alvanor.printer.Printer;
import hk.alvanor.printer.transport.StatusListener;
import hk.alvanor.printerdemo.util.PrintUtils;
import hk.alvanor.printerdemo.util.ReceiptFormatter;

public final class ReceiptFragment extends android.support.v4.app.Fragment implements RadioGroup.OnCheckedChangeListener,
        StatusListener {

    Printer printer;
    ProgressDialog progressDialog;
    /**
     * Starts as English and changes only in onCheckedChanged, so it stays English until the user
     * picks another radio button.
     */
    int language = ReceiptFormatter.Language.ENGLISH;
    CheckBox headerBox;
    CheckBox footerBox;
    CheckBox barcodeBox;
    private TextView connectionStatus;

    public ReceiptFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        printer = ((MainActivity)getActivity()).printer;
        printer.listener = this;
        if (printer.isConnected()) {
            connectionStatus.setText(R.string.connection_status_successful);
        }
        // The header, footer and barcode options are disabled for the PUD76E model and enabled for
        // every other model; a disabled box keeps its checked state, which
        // PrintReceiptClickListener still reads.
        if (printer.model == Printer.PrinterModel.PUD76E) {
            headerBox.setEnabled(false);
            footerBox.setEnabled(false);
            barcodeBox.setEnabled(false);
        } else {
            headerBox.setEnabled(true);
            footerBox.setEnabled(true);
            barcodeBox.setEnabled(true);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receipt, container, false);
        connectionStatus = (TextView)v.findViewById(R.id.connection_status);
        ((RadioGroup)v.findViewById(R.id.receipt_language)).setOnCheckedChangeListener(this);
        ((Button)v.findViewById(R.id.btn_print_receipt))
                .setOnClickListener(new PrintReceiptClickListener(this));
        headerBox = (CheckBox)v.findViewById(R.id.receipt_header);
        footerBox = (CheckBox)v.findViewById(R.id.receipt_footer);
        barcodeBox = (CheckBox)v.findViewById(R.id.receipt_print_barcode);
        return v;
    }

    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves the previous language in place.
        switch (checkedId) {
            case R.id.receipt_en:
                language = ReceiptFormatter.Language.ENGLISH;
                break;
            case R.id.receipt_cht:
                language = ReceiptFormatter.Language.TRADITIONAL_CHINESE;
                break;
            case R.id.receipt_chs:
                language = ReceiptFormatter.Language.SIMPLIFIED_CHINESE;
                break;
            case R.id.receipt_jp:
                language = ReceiptFormatter.Language.JAPANESE;
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is null until a print has been started, hence the check; the toast text is looked
     * up from printer.status rather than from the status argument.
     */
    @Override public void onStatus(int status) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        PrintUtils.showToast(getActivity(), StatusListener.Messages.messageFor(printer.status));
    }

}
