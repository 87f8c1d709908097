/*
 * Sets centre alignment, prints the printer's stored footer and finishes with sendCutPaper; unlike
 * the text and code buttons, it never calls applyReverse.
 */
package hk.alvanor.printerdemo;

import android.view.View;

import hk.alvanor.printer.Printer;

final class PrintFooterListener implements View.OnClickListener {

	final GeneralFragment activity;
	
	PrintFooterListener(GeneralFragment context) {
		activity = context;
	}
	
	public final void onClick(View view) {
		activity.printer.setAlignment(Printer.Alignment.CENTER);
		activity.printer.printFooter();
		activity.sendCutPaper();
	}

}
