/*
 * Turns a bitmap black and white in place on a background thread, by the method chosen in mode.
 * processImage first draws the bitmap onto itself through a desaturating colour filter, so every
 * channel holds the same gray. It then runs the chosen pass, reading darkness as 255 minus the low
 * (blue) byte. As rows or columns advance it publishes a 0–99 percent value through
 * onProgressUpdate. When it is done, onPostExecute hands the same, now modified, bitmap to the
 * listener.
 */
package hk.alvanor.printer.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;

public final class DitherTask extends AsyncTask {

	// ordered-dither thresholds in dispersed-dot order: 5x5 on a 0-255 darkness, rank
	// 5 * ((x + 2y) mod 5) + (2x + y) mod 5 scaled to 5..245; 4x4 the Bayer order on levels 1-15
	private static final int[] thresholds5x5 = { 5, 75, 145, 165, 235, 115, 185, 205, 25, 95,
			225, 45, 65, 135, 155, 85, 105, 175, 245, 15, 195, 215, 35, 55, 125 };
	private static final int[] thresholds4x4 = { 1, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7,
			13, 5 };
	/**
	 * Edge of a halftone cell in pixels; cellDensity and the HALFTONE pass both use it.
	 */
	private int cellSize = 6;
	/**
	 * Read only in onPostExecute, where true suppresses onDithered; processImage also returns it.
	 */
	public boolean cancelled;

	private Bitmap bitmap;
	public DitherListener listener;
	private int mode;

	@Override
	final protected Object doInBackground(Object[] params) {
		return processImage();
	}

	@Override
	final protected void onPostExecute(Object result) {
		if (listener != null && !cancelled)
			listener.onDithered(bitmap);
	}

	@Override
	final protected void onProgressUpdate(Object[] values) {
		// AsyncTask passes on the array given to publishProgress, and only its first element is
		// used.
		Integer[] intValues = (Integer[]) values;
		if (intValues.length > 0 && listener != null)
			listener.onProgress(intValues[0]);
	}

	DitherTask(Bitmap bitmap, int mode, DitherListener listener) {
		this.bitmap = bitmap;
		this.mode = mode;
		this.listener = listener;
	}

	private Boolean processImage() {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Starts at -1 so that the first row or column, with p equal to 0, still publishes.
		int progress = -1;

		Paint grayPaint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// With saturation 0, R, G and B come out equal, so the later reads of the blue byte see
		// the gray.
		cm.setSaturation(0);

		// For THRESHOLD each channel becomes 255 × c + alpha − 32640, which for an opaque pixel is
		// 255 × (c − 127), clamped: 127 goes to 0 and 128 goes to 255.
		if (mode == DitherMode.THRESHOLD)
			cm.postConcat(new ColorMatrix(new float[] { 255, 0, 0, 1, -32640,
					0, 255, 0, 1, -32640, 0, 0, 255, 1, -32640, 0, 0, 0, 1, 0 }));

		grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		Canvas grayCanvas = new Canvas(bitmap);
		// A canvas backed by the same bitmap rewrites its pixels in place, and every pass below
		// then edits that bitmap.
		grayCanvas.drawBitmap(bitmap, 0, 0, grayPaint);

		try {
			switch (mode) {
			case DitherMode.ERROR_DIFFUSION:
				// Floyd–Steinberg diffusion: each pixel becomes black or white, and the error (old
				// minus new) goes to unvisited neighbours with weights 7/16 right, 3/16
				// lower-left, 5/16 below and 1/16 lower-right.
				for (int y = 0; y < height; y++) {
					int p = y * 100 / height;
					if (p > progress) {
						progress = p;
						publishProgress(new Integer[] { progress });
					}
					for (int x = 0; x < width; x++) {
						// Threshold filter ...
						int error;
						int gray = (bitmap.getPixel(x, y) & 0x000000FF);
						// Example: gray 200 turns white with error −55, so the right neighbour
						// gains (int)(0.4375 × −55) = −24.
						if (gray > 128) {
							bitmap.setPixel(x, y, (bitmap.getPixel(x, y)
									& 0xff000000) + 0xffffff);
							error = -(255 - gray);
						} else {
							bitmap.setPixel(x, y,
									bitmap.getPixel(x, y) & 0xff000000);
							error = gray;
						}
						// ... followed by error diffusion
						if (x + 1 < bitmap.getWidth()) {
							// The clamped gray is copied into R, G and B, and the alpha byte is
							// kept.
							int hc = clamp(((bitmap.getPixel(x + 1, y) & 0x000000FF) + (int) (0.4375 * error)));
							bitmap.setPixel(x + 1, y, (hc
									+ (bitmap.getPixel(x + 1, y) & 0xff000000)
									+ (hc << 16) + (hc << 8)));
							if (y + 1 < bitmap.getHeight()) {
								int dc = clamp(((bitmap.getPixel(x + 1, y + 1) & 0x000000FF) + (int) (0.0625 * error)));
								bitmap.setPixel(x + 1, y + 1, (dc
										+ (bitmap.getPixel(x + 1, y + 1) & 0xff000000)
										+ (dc << 16) + (dc << 8)));
							}
						}
						if (y + 1 < bitmap.getHeight()) {
							int vc = clamp(((bitmap.getPixel(x, y + 1) & 0x000000FF) + (int) (0.3125 * error)));
							bitmap.setPixel(x, y + 1, (vc
									+ (bitmap.getPixel(x, y + 1) & 0xff000000)
									+ (vc << 16) + (vc << 8)));
							if (x - 1 >= 0) {
								int bc = clamp(((bitmap.getPixel(x - 1, y + 1) & 0x000000FF) + (int) (0.1875 * error)));
								bitmap.setPixel(x - 1, y + 1, (bc
										+ (bitmap.getPixel(x - 1, y + 1) & 0xff000000)
										+ (bc << 16) + (bc << 8)));
							}
						}
					}
				}
				break;
			case DitherMode.PATTERN_5X5:
				// Columns of 5x5 blocks form the outer loop, so progress follows x here, and
				// partial blocks at the edges skip the pixels outside the bitmap.
				for (int x = 0; x < bitmap.getWidth(); x += 5) {
					int p = x * 100 / width;
					if (p > progress) {
						progress = p;
						publishProgress(new Integer[] { progress });
					}
					for (int y = 0; y < bitmap.getHeight(); y += 5) {
						ditherPattern5x5(x, y, bitmap);
					}
				}
				break;
			case DitherMode.PATTERN_4X4:
				for (int x = 0; x < bitmap.getWidth(); x += 4) {
					int p = x * 100 / width;
					if (p > progress) {
						progress = p;
						publishProgress(new Integer[] { progress });
					}
					for (int y = 0; y < bitmap.getHeight(); y += 4) {
						double density = averageDarkness(x, y, bitmap);
						ditherPattern4x4(x, y, bitmap, density);
					}
				}
				break;
			case DitherMode.HALFTONE:
				// Each cell is painted white, then a black 360° arc is drawn whose bounding square
				// has side cellSize × density, centred in the cell.
				for (int y = 0; y < bitmap.getHeight(); y += cellSize) {
					int p = y * 100 / height;
					if (p > progress) {
						progress = p;
						publishProgress(new Integer[] { progress });
					}
					for (int x = 0; x < bitmap.getWidth(); x += cellSize) {
						double density = cellDensity(x, y, bitmap);
						// Adding 1/cellSize gives even an all-white cell a mark about one pixel
						// across.
						density += 1.0 / cellSize;
						grayPaint.setColor(Color.WHITE);
						grayCanvas.drawRect(x, y, x + cellSize, y + cellSize,
								grayPaint);
						grayPaint.setColor(Color.BLACK);
						int cx = (int) (x + (cellSize - cellSize * density) / 2);
						int cy = (int) (y + (cellSize - cellSize * density) / 2);
						grayCanvas.drawArc(
								new RectF(cx, cy, (int) (cx + cellSize * density),
										(int) (cy + cellSize * density)), 1.0f,
								360.f, false, grayPaint);
					}
				}
				break;
			default:
				// Any other mode keeps just the filtered image drawn above.
				break;
			}
		} catch (IllegalStateException e) {
			// bitmap may be recycled while processing
		}
		// onPostExecute ignores this value and reads the cancelled field itself.
		return cancelled;
	}

	public interface DitherListener {
		public void onProgress(int progress);

		public void onDithered(Bitmap bitmap);

		public void onFinished();
	}

	/**
	 * Keeps diffused grays within 0–255 so each fits one byte when copied into the three colour
	 * channels.
	 */
	private static int clamp(int c) {
		if (c < 0)
			c = 0;
		else if (c > 255)
			c = 255;
		return c;
	}

	/**
	 * Index i stands for column i % 5 and row i / 5, and a pixel turns black when its darkness
	 * exceeds its threshold. Example: darkness 100 is black at (0,0) with threshold 5 and at (1,0)
	 * with 75, but white at (2,0) with 145.
	 */
	private static void ditherPattern5x5(int x, int y, Bitmap image) {
		for (int i = 0; i < 25; i++) {
			int xcor = i % 5;
			int ycor = i / 5;
			if (x + xcor >= image.getWidth() || y + ycor >= image.getHeight())
				continue;
			if (255 - (image.getPixel(x + xcor, y + ycor) & 0x000000FF) > thresholds5x5[i]) {
				image.setPixel(x + xcor, y + ycor,
						image.getPixel(xcor + x, ycor + y) & 0xff000000);
			} else {
				image.setPixel(x + xcor, y + ycor,
						(image.getPixel(xcor + x, ycor + y) & 0xff000000)
								+ 0xffffff);
			}
		}
	}

	private static void ditherPattern4x4(int x, int y, Bitmap image,
			double density) {
		// Maps mean darkness 0–1 to a level: 0.5 gives floor(7.5) = 7, which blackens the cells
		// whose threshold is at most 7.
		int level = (int) Math.floor(density / (1.0 / 15.0));
		for (int i = 0; i < 16; i++) {
			int xcor = i % 4;
			int ycor = i / 4;
			if (x + xcor >= image.getWidth() || y + ycor >= image.getHeight())
				continue;
			if (level >= thresholds4x4[i]) {
				image.setPixel(x + xcor, y + ycor,
						image.getPixel(xcor + x, ycor + y) & 0xff000000);
			} else {
				image.setPixel(x + xcor, y + ycor,
						(image.getPixel(xcor + x, ycor + y) & 0xff000000)
								+ 0xffffff);
			}
		}
	}

	private static double averageDarkness(int x, int y, Bitmap image) {
		double sum = 0;
		for (int ycor = 0; ycor < 4; ycor++) {
			for (int xcor = 0; xcor < 4; xcor++) {
				if (x + xcor >= image.getWidth()
						|| y + ycor >= image.getHeight())
					continue;
				int d = 255 - (image.getPixel(x + xcor, y + ycor) & 0x000000FF);
				sum += d;
			}
		}
		// An edge block with only 8 pixels in bounds, all black, therefore scores 0.5.
		return sum / (255 * 16); // normalised over a full 4x4 block
	}

	private double cellDensity(int x, int y, Bitmap bitmap) {
		double sum = 0;
		for (int ycor = 0; ycor < cellSize; ycor++) {
			for (int xcor = 0; xcor < cellSize; xcor++) {
				if (x + xcor < 0 || x + xcor >= bitmap.getWidth()
						|| y + ycor < 0 || y + ycor >= bitmap.getHeight())
					continue;
				int d = 255 - (bitmap.getPixel(x + xcor, y + ycor) & 0x000000FF);
				sum += d;
			}
		}
		// Divides over the full cell of 36 pixels at cellSize 6, so partial cells at the edges
		// read lighter.
		return sum / (cellSize * cellSize * 255);
	}
}
