/*
 * Wraps an image to be printed: construction copies it into a mutable ARGB_8888 bitmap and at once
 * starts a DitherTask on that copy, with this job as its listener. The callbacks update ditherDone
 * and recycled, which PrintJob.printData polls, and are passed on to listener when one is set.
 */
package hk.alvanor.printer.image;

import android.graphics.Bitmap;

import hk.alvanor.printer.Printer;
import hk.alvanor.printer.image.DitherTask.DitherListener;

public final class DitherImageJob implements DitherTask.DitherListener {

	public boolean recycled;

	public DitherTask task;
	public Bitmap bitmap;
	public DitherListener listener;
	public boolean ditherDone;

	private int progress;
	private int mode;

	public int offset;
	public Printer.Alignment alignment = Printer.Alignment.CENTER;

	private DitherImageJob(Bitmap bitmap, int mode) {
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		this.mode = mode;
		task = new DitherTask(this.bitmap, mode, this);
		task.execute();
	}

	public DitherImageJob(Bitmap bitmap, int offset, int mode) {
		this(bitmap, mode);
		this.offset = offset;
	}

	@Override
	public void onProgress(int progress) {
		this.progress = progress;
		if (listener != null)
			listener.onProgress(progress);
	}

	@Override
	public void onDithered(Bitmap dither) {
		ditherDone = true;
		if (listener != null)
			listener.onDithered(dither);
	}

	@Override
	public void onFinished() {
		// Setting recycled makes printData stop waiting for this job and skip it.
		recycled = true;
		bitmap.recycle();
		if (listener != null)
			listener.onFinished();
	}
}
