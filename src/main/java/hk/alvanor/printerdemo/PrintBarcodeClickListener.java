/*
 * Prints the General screen's barcode field as a centred barcode, then feeds five lines and
 * finishes with sendCutPaper.
 */
package hk.alvanor.printerdemo;

import android.view.View;

import hk.alvanor.printer.Printer;

final class PrintBarcodeClickListener implements View.OnClickListener {

	final GeneralFragment activity;
	
	PrintBarcodeClickListener(GeneralFragment context) {
		activity = context;
	}
	
	public final void onClick(View view) {
		// An empty field makes the click do nothing: no reverse setting, no feed and no cut.
		if (activity.barcodeInput.getText().toString().length() != 0) {
			activity.applyReverse();
			activity.printer.printBarcode(activity.barcodeInput.getText().toString(), Printer.Alignment.CENTER);
			activity.printer.feedLines(5);
			activity.sendCutPaper();
		}
	}

}
