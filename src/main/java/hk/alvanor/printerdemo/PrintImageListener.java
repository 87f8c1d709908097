/*
 * Handles a click by queuing a bundled test image on the fragment's printer, centered,
 * threshold-dithered and reversed per the checkbox, then a line break, then handing off to the
 * fragment's cut-paper send.
 */
package hk.alvanor.printerdemo;

import android.graphics.BitmapFactory;
import android.view.View;

import hk.alvanor.printer.Printer;
import hk.alvanor.printer.image.DitherMode;

final class PrintImageListener implements View.OnClickListener {

	final GeneralFragment activity;
	
	PrintImageListener(GeneralFragment context) {
		activity = context;
	}
	
	public final void onClick(View view) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, decoding scales the image to screen density instead of keeping its pixel
		// size.
		options.inScaled = false;
		activity.applyReverse();
		activity.printer.addBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.test_image, options), Printer.Alignment.CENTER, activity.reverseCheckBox.isChecked(), DitherMode.THRESHOLD, null);
		activity.printer.newLine();
		// Only PUD76E gets four extra lines fed before cutting.
		if (activity.cutPaperCheckBox.isChecked() && activity.printer.model==Printer.PrinterModel.PUD76E)
			activity.printer.feedLines(4);
		activity.sendCutPaper();
	}

}
