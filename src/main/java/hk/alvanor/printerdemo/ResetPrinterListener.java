package hk.alvanor.printerdemo;

import android.view.View;

final class ResetPrinterListener implements View.OnClickListener {

	final GeneralFragment activity;
	
	ResetPrinterListener(GeneralFragment context) {
		activity = context;
	}
	
	public final void onClick(View view) {
		activity.printer.sendEnd();
		activity.sendCutPaper();
	}

}
