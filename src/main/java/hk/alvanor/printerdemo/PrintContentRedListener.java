/*
 * Prints the General screen's text with the styles set by its bars and check boxes. On a PUD76E it
 * first writes an extra three-byte command, which the tests expect right after the initialise
 * bytes for red text.
 */
package hk.alvanor.printerdemo;

import android.view.View;

import hk.alvanor.printer.Printer;

import java.io.IOException;

final class PrintContentRedListener implements View.OnClickListener {

	final GeneralFragment activity;
	
	PrintContentRedListener(GeneralFragment context) {
		activity = context;
	}
	
	public final void onClick(View view) {
		// Empty text skips the whole job, including applyReverse and sendCutPaper.
		if (activity.contentInput.getText().toString().length() != 0) {
			activity.applyReverse();
			// Bar progress starts at 0, so adding 1 gives sizes from 1 up. Width goes into the
			// high nibble and height into the low one, so progress 1 and 2 give 2 and 3.
			int flag = Printer.PrintFlags.toHighNibble(activity.fontWidthBar.getProgress() + 1)
					| Printer.PrintFlags.toLowNibble(activity.fontHeightBar.getProgress() + 1);
			if (activity.underlineCheckBox.isChecked())
				flag |= Printer.PrintFlags.UNDERLINE;
			if (activity.boldCheckBox.isChecked())
				flag |= Printer.PrintFlags.BOLD;
			if (activity.minifontCheckBox.isChecked())
				flag |= Printer.PrintFlags.MINIFONT;
			if (activity.highlightCheckBox.isChecked())
				flag |= Printer.PrintFlags.HIGHLIGHT;

			if(activity.printer.model==Printer.PrinterModel.PUD76E) {
				try {
					final byte[] init ={27, 114, 1};
					activity.printer.buffer.write(init);
					activity.printer.output.write(init);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			activity.printer.printStyledText(activity.contentInput.getText().toString(), flag);
			activity.printer.newLine();
			// The extra six-line feed happens only with cut paper checked on a PUD76E;
			// sendCutPaper below runs either way.
			if (activity.cutPaperCheckBox.isChecked() && activity.printer.model==Printer.PrinterModel.PUD76E)
				activity.printer.feedLines(6);
			activity.sendCutPaper();
		}
	}

}
