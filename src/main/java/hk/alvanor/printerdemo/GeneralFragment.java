/*
 * Print test screen that becomes the Printer's status listener and gathers text style, barcode, QR
 * code and cut-paper choices for the print listener classes. onActivityCreated adapts the controls
 * to printer.model. PUD76E gets a red-print button, has barcode, QR code, header, footer, mini
 * font and highlight disabled, and its font bars stop at 2. Listeners build print commands on the
 * shared printer, then call sendCutPaper. sendCutPaper shows a progress dialog, and onStatus
 * dismisses it when the printer reports the result.
 */
package hk.alvanor.printerdemo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import hk.alvanor.printer.Printer;
import hk.alvanor.printer.transport.StatusListener;
import hk.alvanor.printerdemo.util.PrintUtils;

public final class GeneralFragment extends Fragment implements
        SeekBar.OnSeekBarChangeListener, StatusListener {

    /**
     * Fields are package-private so the listener classes in this package can read the controls.
     */
    Printer printer;
    CheckBox reverseCheckBox, cutPaperCheckBox;
    SeekBar fontWidthBar, fontHeightBar, qrcodeSizeBar;
    CheckBox underlineCheckBox, boldCheckBox;
    CheckBox minifontCheckBox, highlightCheckBox;
    EditText contentInput, barcodeInput;
    private Button printContentButton, printContentRedButton;
    private Button printBarcodeButton, printQrcodeButton;
    private Button printHeaderButton, printFooterButton;
    private TextView statusView;
    private TextView fontWidthLabel, fontHeightLabel;
    private TextView qrcodeSizeLabel;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);

        statusView = (TextView) view.findViewById(R.id.connection_status);

        reverseCheckBox = (CheckBox) view.findViewById(R.id.checkbox_reverse);
        cutPaperCheckBox = (CheckBox) view.findViewById(R.id.checkbox_cut_paper);
        // Seek bars are 0-based; labels and print sizes use progress + 1.
        fontWidthBar = (SeekBar) view.findViewById(R.id.seekbar_font_width);
        fontWidthBar.setOnSeekBarChangeListener(this);
        fontHeightBar = (SeekBar) view.findViewById(R.id.seekbar_font_height);
        fontHeightBar.setOnSeekBarChangeListener(this);

        fontWidthLabel = (TextView) view.findViewById(R.id.textview_font_width);
        // The label starts at 1, matching a bar at progress 0.
        fontWidthLabel.setText(getString(R.string.general_checkbox_width, 1));

        fontHeightLabel = (TextView) view.findViewById(R.id.textview_font_height);
        fontHeightLabel.setText(getString(R.string.general_checkbox_height, 1));

        underlineCheckBox = (CheckBox) view.findViewById(R.id.checkbox_underline);
        boldCheckBox = (CheckBox) view.findViewById(R.id.checkbox_bold);
        minifontCheckBox = (CheckBox) view.findViewById(R.id.checkbox_minifont);
        highlightCheckBox = (CheckBox) view.findViewById(R.id.checkbox_hightlight);

        contentInput = (EditText) view.findViewById(R.id.edt_print_content);
        barcodeInput = (EditText) view.findViewById(R.id.edt_print_barcode);
        printContentButton = (Button) view.findViewById(R.id.btn_print_content);
        printContentButton.setOnClickListener(new PrintContentClickListener(this));
        printContentRedButton = (Button) view.findViewById(R.id.btn_print_content_red);
        printContentRedButton.setOnClickListener(new PrintContentRedListener(this));

        qrcodeSizeBar = (SeekBar) view.findViewById(R.id.seekbar_qrcode_size);
        qrcodeSizeBar.setOnSeekBarChangeListener(this);
        qrcodeSizeLabel = (TextView) view.findViewById(R.id.textview_qrcode_size);
        // The QR code label shows 8 until the bar first reports a change.
        qrcodeSizeLabel.setText(getString(R.string.general_qrcode_width, 8));

        printBarcodeButton = (Button) view.findViewById(R.id.btn_print_barcode);
        printBarcodeButton.setOnClickListener(new PrintBarcodeClickListener(this));
        printQrcodeButton = (Button) view.findViewById(R.id.btn_print_qrcode);
        printQrcodeButton.setOnClickListener(new PrintQrcodeListener(this));

        Button btn = (Button) view.findViewById(R.id.btn_open_drawer);
        btn.setOnClickListener(new OpenDrawerListener(this));
        btn = (Button) view.findViewById(R.id.btn_print_image);
        btn.setOnClickListener(new PrintImageListener(this));
        printHeaderButton = (Button) view.findViewById(R.id.btn_print_header);
        printHeaderButton.setOnClickListener(new PrintHeaderListener(this));
        printFooterButton = (Button) view.findViewById(R.id.btn_print_footer);
        printFooterButton.setOnClickListener(new PrintFooterListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        printer = activity.printer;
        // Taking over the listener sends later status reports, including those from sendCutPaper,
        // to this fragment's onStatus.
        printer.listener = this;

        if (printer.isConnected()) {
            statusView.setText(R.string.connection_status_successful);
        }

        // The controls follow printer.model, which ModelSelectedListener sets through setModel.
        switch (printer.model) {
            case PUD76E:
                printContentButton.setText(R.string.button_print_content_black);
                printContentRedButton.setVisibility(View.VISIBLE);
                barcodeInput.setEnabled(false);
                printBarcodeButton.setEnabled(false);
                printQrcodeButton.setEnabled(false);
                printHeaderButton.setEnabled(false);
                printFooterButton.setEnabled(false);
                minifontCheckBox.setEnabled(false);
                highlightCheckBox.setEnabled(false);
                // Max 2 gives font sizes 1 to 3 after the +1 in onProgressChanged and
                // PrintContentClickListener.
                fontWidthBar.setMax(2);
                fontHeightBar.setMax(2);
                qrcodeSizeBar.setEnabled(false);
                break;

            default:
                // The default branch resets every control that the PUD76E branch changes.
                printContentButton.setText(R.string.button_print_content);
                printContentRedButton.setVisibility(View.GONE);
                barcodeInput.setEnabled(true);
                printBarcodeButton.setEnabled(true);
                printQrcodeButton.setEnabled(true);
                printHeaderButton.setEnabled(true);
                printFooterButton.setEnabled(true);
                minifontCheckBox.setEnabled(true);
                highlightCheckBox.setEnabled(true);
                // Max 7 gives font sizes 1 to 8.
                fontWidthBar.setMax(7);
                fontHeightBar.setMax(7);
                qrcodeSizeBar.setEnabled(true);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // no operation
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // no operation
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: the width bar at progress 2 shows 3; all three labels add one to the 0-based
        // progress.
        switch (seekBar.getId()) {
            case R.id.seekbar_font_width:
                fontWidthLabel.setText(getString(R.string.general_checkbox_width, progress + 1));
                break;
            case R.id.seekbar_font_height:
                fontHeightLabel.setText(getString(R.string.general_checkbox_height, progress + 1));
                break;
            case R.id.seekbar_qrcode_size:
                qrcodeSizeLabel.setText(getString(R.string.general_qrcode_width, progress + 1));
                break;
        }
    }

    @Override
    public void onStatus(int status) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Shows the message for printer.status; unlike ConnectionFragment, it changes no screen
        // and no status text.
        PrintUtils.showToast(getContext(), StatusListener.Messages.messageFor(printer.status));
    }

    /**
     * Sets the printer's inverted mode from the reverse box; PrintContentClickListener calls it
     * before adding text.
     */
    public void applyReverse() {
        printer.setInverted(reverseCheckBox.isChecked());
    }

    public void sendCutPaper() {
        // The dialog is stored so onStatus can dismiss it; it is not cancelable, so it stays up
        // until a status report arrives.
        progressDialog = ProgressDialog.show(
                getContext(), "", getString(R.string.connection_connecting), true, false);
        // Sends the commands built so far, passing the cut-paper box as the send flag.
        printer.send(cutPaperCheckBox.isChecked());
    }
}
