package hk.alvanor.printerdemo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.alvanor.printer.Printer;
import hk.alvanor.printer.image.DitherMode;
import hk.alvanor.printer.image.DitherTask;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    @Test
    public void eachModelScalesImagesToItsPaperWidth() {
        Printer.PrinterModel[] models = Printer.PrinterModel.values();
        int[] widths = {576, 576, 576, 576, 384, 210, 382, 384, 576};
        for (int i = 0; i < models.length; i++) {
            Printer printer = new Printer(models[i]);
            int[] width = {0};
            printer.addBitmap(Bitmap.createBitmap(800, 40, Bitmap.Config.ARGB_8888), Printer.Alignment.CENTER, false,
                    DitherMode.INVERT, new DitherTask.DitherListener() {
                        public void onProgress(int progress) {}
                        public void onDithered(Bitmap bitmap) { width[0] = bitmap.getWidth(); }
                        public void onFinished() {}
                    });
            if (models[i] == Printer.PrinterModel.PUD76E) {
                // ESC 3 16, then one ESC * band header per 8 rows with the width in nL nH
                byte[] data = printer.buffer.toByteArray();
                width[0] = (data[6] & 0xFF) + 256 * data[7];
            } else {
                PrinterRig.waitFor(() -> width[0] > 0);
            }
            assertEquals(models[i].name(), widths[i], width[0]);
        }
    }
}
