/*
 * Builds a QR code job from the General screen's barcode field as a run of GS ( k commands written
 * straight into the printer's buffer. The module size comes from the size bar, and the symbol data
 * follows the fourth command. On a PUD76E none of these are written, but the five-line feed and
 * sendCutPaper still run.
 */
package hk.alvanor.printerdemo;

import android.view.View;

import hk.alvanor.printer.Printer;

import java.io.IOException;

final class PrintQrcodeListener implements View.OnClickListener {

	final GeneralFragment activity;
	
	PrintQrcodeListener(GeneralFragment context) {
		activity = context;
	}
	
	public final void onClick(View view) {
		if (activity.barcodeInput.getText().toString().length() != 0) {
			activity.applyReverse();
			Printer printer = activity.printer;
			String content = activity.barcodeInput.getText().toString();
			Printer.Alignment alignment = Printer.Alignment.CENTER;
			int moduleSize = activity.qrcodeSizeBar.getProgress() + 1;
			// Progress plus 1 starts at 1, and anything outside 1 to 16 falls back to 8; progress
			// 5 gives 6, the byte the QR test expects.
			if (moduleSize <= 0 || moduleSize > 16)
				moduleSize = 8;
			if (!printer.model.equals(Printer.PrinterModel.PUD76E)) {
				try {
					char[] chars = content.toCharArray();
					byte[] data = new byte[chars.length];
					// Each char is cast to a byte, so only its low eight bits are kept.
					for (int index = 0; index < data.length; index++)
						data[index] = (byte) chars[index];
					// The stored length is the data plus three bytes; for "A1234" it is 8, written
					// below as 8 then 0, and 303 would be written as 47 then 1.
					int storeLength = data.length + 3;
					printer.setAlignment(alignment);
					printer.buffer.write(new byte[]{29, 40, 107, 4, 0, 49, 65, 50, 0});
					byte[] command = {29, 40, 107, 3, 0, 49, 67, (byte) moduleSize};
					printer.buffer.write(command);
					printer.buffer.write(new byte[]{29, 40, 107, 3, 0, 49, 69, 48});
					// GS ( k: store the symbol data, length given as low/high byte
					byte[] storeHeader = {29, 40, 107, (byte) (storeLength % 256), (byte) (storeLength / 256), 49, 80, 48};
					printer.buffer.write(storeHeader);
					printer.buffer.write(data);
					printer.buffer.write(new byte[]{29, 40, 107, 3, 0, 49, 81, 48});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			activity.printer.feedLines(5);
			activity.sendCutPaper();
		}
	}

}
