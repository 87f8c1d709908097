/*
 * Base for tasks that push a byte payload to a printer, splicing dithered raster images in at
 * given byte offsets. A subclass opens its channel, then calls printData. printData writes through
 * writeData and finally asks readStatus for the printer's reply. onPostExecute passes the
 * resulting code to statusListener, and status stays ERROR_TIMEOUT if printData is never reached.
 */
package hk.alvanor.printer.transport;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hk.alvanor.printer.image.DitherImageJob;

public abstract class PrintJob extends AsyncTask {

	public StatusListener statusListener = null;
	boolean started; // has attempted to connect and print
	int status = StatusListener.ERROR_TIMEOUT;

	private List<DitherImageJob> images = new ArrayList<DitherImageJob>();

	PrintJob() {
	}

	public void setImages(List<DitherImageJob> images) {
		this.images = images;
	}

	@Override
	protected void onPostExecute(Object result) {
		reportResult((Boolean) result);
	}

	protected void reportResult(Boolean result) {
		if (statusListener != null)
			statusListener.onStatus(status);
	}

	final void printData(byte[]... printData) {

		// Only the first array is used; the image offsets index into it.
		byte[] data = printData[0];

		// Set before any write, so a later failure still leaves started true.
		started = true;
		status = StatusListener.SUCCESS_NO_RESPONSE;

		try {

			writeData(new byte[] { 0x1B, 0x40 });

			// single-shot socket jobs send no print data
			if (this instanceof SocketPrintTask
					&& ((SocketPrintTask) this).singleShot) {
				writeData(new byte[] {});
			} else {

				int lastOffset = 0;
				for (int i = 0; i < images.size(); i++) {

					DitherImageJob image = images.get(i);
					// Blocks this background thread, polling every 100 ms, until the image's
					// DitherTask has delivered or the job was recycled.
					while (!image.ditherDone && !image.recycled)
						Thread.sleep(100);

					if (image.recycled)
						continue;

					int offset = image.offset;
					// Offsets must not decrease along the list, since copyOfRange throws when
					// offset is below lastOffset.
					writeData(Arrays.copyOfRange(data, lastOffset, offset));

					int width = image.bitmap.getWidth();
					int height = image.bitmap.getHeight();

					// Width in bytes, rounded up, split into a low and a high byte: width 2100
					// gives 263 bytes, so xL is 7 and xH is 1.
					byte xL = (byte) ((width + 7) / 8 % 256);
					byte xH = (byte) ((width + 7) / 8 / 256);

					// Images go out in bands of 30 rows plus a remainder: height 70 gives two full
					// bands and one 10-row band.
					int breaks = height / 30;
					byte fraction = (byte) (height % 30);

					int stride = (width - 1) / 8 + 1;

					int[] pixels = new int[width * height];
					image.bitmap.getPixels(pixels, 0, width, 0, 0,
							width, height);
					byte[] imageData = new byte[stride * height];
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							int idx = stride * y + x / 8;
							int bit = 7 - x % 8;
							// One bit per pixel, most significant bit leftmost; a bit is set only
							// where the low byte is 0, meaning black after dithering.
							if ((pixels[y * width + x] & 0x000000ff) == 0)
								imageData[idx] |= (1 << bit);
						}
					}

					ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream();

					imageOutputStream.write(new byte[] { 0x1B, 0x61,
							(byte) image.alignment.value });

					int dataPadding = 0;
					for (int j = 0; j < breaks; j++) {
						imageOutputStream.write(new byte[] { 0x1D, 0x76, 0x30, 0,
								xL, xH, 30, 0 });
						// The remainder band starts where the last full band ended, or at 0 when
						// there are no full bands.
						dataPadding = stride * 30 * (j + 1);
						imageOutputStream.write(Arrays.copyOfRange(imageData,
								stride * j * 30, dataPadding));
						imageOutputStream.write(new byte[] { 0xA });
					}
					if (fraction > 0) {
						imageOutputStream.write(new byte[] { 0x1D, 0x76, 0x30, 0,
								xL, xH, fraction, 0 });
						imageOutputStream.write(Arrays.copyOfRange(imageData,
								dataPadding, imageData.length));
						imageOutputStream.write(new byte[] { 0xA });
					}

					byte[] imageByteArray = imageOutputStream.toByteArray();
					// Sent in 10 KiB pieces with 50 ms pauses, followed by a wait of 1 ms per 100
					// bytes: a 25,000-byte image takes three writes and then a 250 ms sleep.
					int chunkSize = 10 * 1024;
					for (int idx = 0; idx < imageByteArray.length; idx += chunkSize) {
						writeData(Arrays.copyOfRange(imageByteArray, idx, Math.min(idx
								+ chunkSize, imageByteArray.length)));
						Thread.sleep(50);
					}

					lastOffset = offset;
					Thread.sleep(imageByteArray.length / 100);

				}

				// Bytes after the last image offset.
				if (data.length > lastOffset)
					writeData(Arrays.copyOfRange(data, lastOffset, data.length));

				writeData(new byte[] { 0x10, 0x04, 4 });
			}

			// Any reply replaces SUCCESS_NO_RESPONSE.
			status = readStatus();

		} catch (IOException e) {
			status = StatusListener.ERROR_CONNECTION_LOST;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	abstract void writeData(byte[] data) throws IOException;

	abstract int readStatus() throws IOException, InterruptedException;}
