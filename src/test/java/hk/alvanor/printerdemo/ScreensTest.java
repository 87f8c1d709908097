/*
 * Drives the app's screens through the drawer menu under Robolectric with native graphics, so
 * bitmaps are really encoded, decoded and drawn. The graphics tests feed an image back as the
 * ACTION_PICK result, wait for the off-thread render and check its pixels, the saved file and the
 * bytes that reached PrinterStandIn. The web and about tests check loaded URLs and started
 * intents. Each test holds a PrinterRig in try-with-resources, so the server and capture file go
 * away even when an assertion fails.
 */
package hk.alvanor.printerdemo;

import static hk.alvanor.printerdemo.PrinterRig.assertInOrder;
import static hk.alvanor.printerdemo.PrinterRig.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /** Picks an image whose top half is black, as the ACTION_PICK result. */
    static void pickImage(MainActivity activity) {
        // The add button must start a pick for a result; the test takes that intent so it can
        // answer it.
        activity.findViewById(R.id.fragment_graphics_add_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFFFFFFFF);
        // Rows 0-19 are black and 20-39 white, so (5,5) is black and (5,35) white until reverse
        // printing flips the image.
        for (int y = 0; y < 20; y++) for (int x = 0; x < 40; x++) image.setPixel(x, y, 0xFF000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        // The PNG bytes are served for this content uri before the result reaches the activity,
        // which then reads the image from it.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void graphicsScreenRendersPrintsAndSavesAPickedImage() throws Exception {
        try (PrinterRig rig = PrinterRig.connected("PU80S")) {
            MainActivity activity = rig.activity;
            // Menu entry 2 opens the graphics screen; the cast fails if it doesn't.
            GraphicsFragment graphics = (GraphicsFragment) PrinterRig.open(activity, 2);
            pickImage(activity);
            // Still visible right after the pick, because the render runs off the main thread and
            // its result isn't delivered yet.
            assertEquals(View.VISIBLE, graphics.progressBar.getVisibility());
            rig.waitFor(() -> graphics.renderedImage != null);
            assertEquals(View.GONE, graphics.progressBar.getVisibility());
            assertEquals(0xFF000000, graphics.renderedImage.getPixel(5, 5));

            // each mode renders again; reverse printing turns the image upside down
            for (int mode : new int[]{R.id.fragment_graphics_rendering_mode_rylanders, R.id.fragment_graphics_rendering_mode_dithering,
                    R.id.fragment_graphics_rendering_mode_circles, R.id.fragment_graphics_rendering_mode_error_diffusion}) {
                Bitmap before = graphics.renderedImage;
                activity.findViewById(mode).performClick();
                // Waiting for a different bitmap object shows each mode really rendered again
                // instead of keeping the old image.
                rig.waitFor(() -> graphics.renderedImage != null && graphics.renderedImage != before);
            }
            activity.findViewById(R.id.fragment_graphics_reverse_printing).performClick();
            Bitmap upright = graphics.renderedImage;
            rig.waitFor(() -> graphics.renderedImage != null && graphics.renderedImage != upright);
            // After the flip the black top half sits at the bottom.
            assertEquals(0xFFFFFFFF, graphics.renderedImage.getPixel(5, 5));
            assertEquals(0xFF000000, graphics.renderedImage.getPixel(5, 35));

            // The Download folder is created first because the save writes into it.
            new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
            activity.findViewById(R.id.btn_save_png).performClick();
            assertEquals(activity.getString(R.string.graphics_save_png_successful), ShadowToast.getTextOfLatestToast());
            byte[] saved = java.nio.file.Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/PrinterDemoImage.jpg").toPath());
            // The saved file must begin with the JPEG start marker FF D8 FF.
            assertInOrder(saved, bytes(0xFF, 0xD8, 0xFF));

            activity.findViewById(R.id.btn_print_receipt).performClick();
            // The screen drops renderedImage once printing starts; the capture is read only after
            // that.
            rig.waitFor(() -> graphics.renderedImage == null);
            // Expected order: init, a 30-row and a 10-row GS v 0 block of 5 bytes per row (40
            // pixels / 8), five line feeds, cut and status request.
            assertInOrder(rig.received(), EthernetPrintTest.INIT, bytes(0x1D, 0x76, 0x30, 0, 5, 0, 30, 0),
                    bytes(0x1D, 0x76, 0x30, 0, 5, 0, 10, 0), bytes(10, 10, 10, 10, 10), EthernetPrintTest.CUT, EthernetPrintTest.STATUS);
            // the image goes out once: its GS v 0 blocks hold the picked image's 40 rows
            int rows = 0;
            // image[2] is each block's row count, here 30 + 10 = 40.
            for (int[] image : PrinterRig.rasterImages(rig.received())) rows += image[2];
            assertEquals(40, rows);
        }
    }

    @Test
    public void graphicsScreenTapCancelsARenderOrRemovesTheImage() throws Exception {
        // No connection is made, since neither the render nor the tap needs the printer.
        try (PrinterRig rig = new PrinterRig()) {
            MainActivity activity = rig.activity;
            GraphicsFragment graphics = (GraphicsFragment) PrinterRig.open(activity, 2);
            pickImage(activity);
            Thread.sleep(300); // the render is done; its result waits on the main looper
            // Tapping the progress bar before idling means the finished render is delivered after
            // the cancel, and that result must be dropped.
            activity.findViewById(R.id.fragment_graphics_progress_bar).performClick();
            PrinterRig.idle();
            assertNull(graphics.renderedImage);
            assertEquals(View.GONE, graphics.progressBar.getVisibility());
            assertEquals(activity.getString(R.string.graphics_image_select), graphics.descriptionView.getText().toString());

            pickImage(activity);
            rig.waitFor(() -> graphics.renderedImage != null);
            // With an image shown, tapping add image clears it and restores the prompt text.
            activity.findViewById(R.id.fragment_graphics_add_image).performClick();
            assertNull(graphics.renderedImage);
            assertEquals(activity.getString(R.string.graphics_image_select), graphics.descriptionView.getText().toString());
        }
    }

    @Test
    public void webScreenLoadsTheBundledPageAndTheTypedAddress() throws Exception {
        try (PrinterRig rig = new PrinterRig()) {
            // Entry 4 is the web screen, which starts on the bundled asset page.
            WebViewFragment web = (WebViewFragment) PrinterRig.open(rig.activity, 4);
            WebView view = web.webView;
            assertEquals("file:///android_asset/main.html", shadowOf(view).getLastLoadedUrl());
            String page = new String(rig.activity.getAssets().open("main.html").readAllBytes());
            // The bundled page must name each of these ReceiptPrinter calls.
            for (String call : new String[]{"printSampleReceipt(1)", "printSampleReceipt(2)", "printSampleReceipt(3)",
                    "printSampleReceipt(4)", "openDrawer()"}) {
                assertTrue(page.contains("ReceiptPrinter." + call));
            }
            EditText url = rig.activity.findViewById(android.R.id.edit);
            // Surrounding spaces must be trimmed before the address is loaded.
            url.setText(" http://localhost/page.html ");
            rig.activity.findViewById(R.id.imageButton1).performClick();
            assertEquals("http://localhost/page.html", shadowOf(view).getLastLoadedUrl());
            // Calling the WebViewClient directly acts as a finished navigation; the address field
            // must then show that URL.
            shadowOf(view).getWebViewClient().onPageFinished(view, "http://localhost/other.html");
            assertEquals("http://localhost/other.html", url.getText().toString());
        }
    }

    @Test
    public void aboutScreenShowsTheVersionAndOpensMailAndBrowser() throws Exception {
        try (PrinterRig rig = new PrinterRig()) {
            MainActivity activity = rig.activity;
            // Entry 5 opens the about screen.
            PrinterRig.open(activity, 5);
            assertEquals("1.0", ((TextView) activity.findViewById(R.id.about_app_version)).getText().toString());
            activity.findViewById(R.id.about_app_email).performClick();
            // The mail link goes through a chooser; the mail intent itself sits in EXTRA_INTENT,
            // and the address is its uri's scheme-specific part.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("contact@vendor.example", mail.getData().getSchemeSpecificPart());
            activity.findViewById(R.id.about_app_website).performClick();
            Intent site = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals("https://vendor.example/", site.getDataString());
            activity.findViewById(R.id.about_browse_product).performClick();
            // For the product link only that some uri is opened is checked.
            assertNotNull(shadowOf(activity).getNextStartedActivity().getData());
        }
    }
}
