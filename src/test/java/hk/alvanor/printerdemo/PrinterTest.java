/*
 * Checks Printer on its own, without the UI: the image width chosen per model, how each DitherMode
 * renders a strip of white, dark grey and black, and how raw status values map to status codes and
 * listener calls. Rendering goes through addBitmap with a DitherListener, and render polls with
 * PrinterRig.waitFor until onDithered hands back a bitmap.
 */
package hk.alvanor.printerdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hk.alvanor.printer.Printer;
import hk.alvanor.printer.image.DitherMode;
import hk.alvanor.printer.image.DitherTask;
import hk.alvanor.printer.transport.StatusListener;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    @Test
    public void eachModelScalesImagesToItsPaperWidth() {
        Printer.PrinterModel[] models = Printer.PrinterModel.values();
        // Expected width per model in the order PrinterModel.values() gives them, so adding or
        // reordering models means changing this array.
        int[] widths = {576, 576, 576, 576, 384, 210, 382, 384, 576};
        for (int i = 0; i < models.length; i++) {
            Printer printer = new Printer(models[i]);
            Bitmap wide = Bitmap.createBitmap(800, 40, Bitmap.Config.ARGB_8888);
            int width;
            // PUD76E is checked from the bytes written to printer.buffer instead of a rendered
            // bitmap, so no listener is passed.
            if (models[i] == Printer.PrinterModel.PUD76E) {
                // ESC 3 16, then an ESC * band header per 8 rows with the width in nL nH
                printer.addBitmap(wide, Printer.Alignment.CENTER, false, DitherMode.THRESHOLD, null);
                byte[] data = printer.buffer.toByteArray();
                // After the three bytes of ESC 3 16, the band header ESC * m nL nH puts nL at
                // index 6 and nH at index 7.
                width = (data[6] & 0xFF) + 256 * data[7];
            } else {
                width = render(printer, wide, DitherMode.THRESHOLD).getWidth();
            }
            assertEquals(models[i].name(), widths[i], width);
        }
    }

    static Bitmap render(Printer printer, Bitmap image, int mode) {
        // A one-element array lets the anonymous listener hand the bitmap out; waitFor polls it
        // while idling the main looper.
        Bitmap[] result = {null};
        printer.addBitmap(image, Printer.Alignment.CENTER, false, mode, new DitherTask.DitherListener() {
            public void onProgress(int progress) {}
            public void onDithered(Bitmap bitmap) { result[0] = bitmap; }
            public void onFinished() {}
        });
        PrinterRig.waitFor(() -> result[0] != null);
        return result[0];
    }

    /** The dark share of each 60-pixel band of the result. */
    static double[] dark(Bitmap bitmap) {
        double[] share = new double[3];
        for (int x = 0; x < 180; x++) {
            // Only the low byte, the blue channel, is compared, which is enough for these grey
            // pixels; x / 60 picks the band.
            for (int y = 0; y < 12; y++) share[x / 60] += (bitmap.getPixel(x, y) & 0xFF) < 128 ? 1 : 0;
        }
        // Each band holds 60 × 12 = 720 pixels, so the count becomes a share between 0 and 1.
        for (int band = 0; band < 3; band++) share[band] /= 720;
        return share;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachRenderModeKeepsWhiteAndBlackAndMixesGrey() {
        // bands of white, dark grey and black
        Bitmap image = Bitmap.createBitmap(180, 12, Bitmap.Config.ARGB_8888);
        int[] greys = {0xFFFFFFFF, 0xFF404040, 0xFF000000};
        for (int x = 0; x < 180; x++) for (int y = 0; y < 12; y++) image.setPixel(x, y, greys[x / 60]);

        double[] threshold = dark(render(new Printer(Printer.PrinterModel.PU80S), image, DitherMode.THRESHOLD));
        assertEquals(0, threshold[0], 0);
        assertEquals(1, threshold[2], 0);
        // Threshold mode turns the grey band wholly one way; which way depends on its cut-off, so
        // both are accepted.
        assertTrue(threshold[1] == 0 || threshold[1] == 1);
        for (int mode : new int[]{DitherMode.PATTERN_4X4, DitherMode.PATTERN_5X5, DitherMode.HALFTONE, DitherMode.ERROR_DIFFUSION}) {
            Bitmap result = render(new Printer(Printer.PrinterModel.PU80S), image, mode);
            double[] share = dark(result);
            String name = "mode " + mode + ": " + java.util.Arrays.toString(share);
            // circles leave a one-pixel dot in white cells and can't fill a black one
            boolean circles = mode == DitherMode.HALFTONE;
            // Every mode but HALFTONE must leave the white band fully white and the black band
            // fully black.
            assertTrue(name, share[0] <= (circles ? 0.05 : 0));
            // the circles' grey cells on the first row come out as the row below them
            for (int x = 60; circles && x < 114; x++) {
                // Columns 60 to 113 lie in the grey band; rows 0-5 must match rows 6-11 pixel for
                // pixel.
                for (int y = 0; y < 6; y++) assertEquals(name, result.getPixel(x, y + 6), result.getPixel(x, y));
            }
            assertTrue(name, share[2] >= (circles ? 0.85 : 1));
            // Grey must land at least 0.1 away from both the white and the black share, so it is
            // really mixed.
            assertTrue(name, share[1] > share[0] + 0.1 && share[1] < share[2] - 0.1);
        }
    }

    @Test
    public void rawPrinterStatusMapsToTheListenersCodesAndMessages() {
        // Each case is {raw status, expected printer.status, expected listener code}; the last
        // feeds SUCCESS_NO_RESPONSE in place of a raw byte.
        int[][] cases = {{0x12, 0, 0}, {0x1E, 2, 0}, {0x72, 16, 16}, {0x7E, 17, 16}, {StatusListener.SUCCESS_NO_RESPONSE, 1, 0}};
        for (int[] c : cases) {
            Printer printer = new Printer(Printer.PrinterModel.PU80S);
            // -1 stays if the listener is never called.
            int[] heard = {-1};
            printer.listener = code -> heard[0] = code;
            printer.onStatus(c[0]);
            assertEquals(c[1], printer.status);
            assertEquals(c[2], heard[0]);
            // Every mapped status needs a non-empty message.
            assertFalse(StatusListener.Messages.messageFor(printer.status).isEmpty());
        }
    }
}
