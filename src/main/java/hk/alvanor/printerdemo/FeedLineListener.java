package hk.alvanor.printerdemo;

import android.view.View;

import hk.alvanor.printer.Printer;

final class FeedLineListener implements View.OnClickListener {

	final GeneralFragment activity;
	
	FeedLineListener(GeneralFragment context) {
		activity = context;
	}
	
	public final void onClick(View view) {
		activity.printer.setAlignment(Printer.Alignment.CENTER);
		activity.printer.sendInit();
		activity.sendCutPaper();
		
	}

}
