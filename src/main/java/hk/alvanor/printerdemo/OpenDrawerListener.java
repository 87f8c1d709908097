/*
 * On click, asks the fragment's shared printer to open the cash drawer, then calls the fragment's
 * sendCutPaper to finish the job.
 */
package hk.alvanor.printerdemo;

import android.view.View;

final class OpenDrawerListener implements View.OnClickListener {

	final GeneralFragment activity;
	
	OpenDrawerListener(GeneralFragment context) {
		activity = context;
	}
	
	public final void onClick(View view) {
		activity.printer.openCashDrawer();
		activity.sendCutPaper();
	}

}
