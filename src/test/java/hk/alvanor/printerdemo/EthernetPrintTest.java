package hk.alvanor.printerdemo;

import static hk.alvanor.printerdemo.PrinterRig.assertInOrder;
import static hk.alvanor.printerdemo.PrinterRig.bytes;
import static hk.alvanor.printerdemo.PrinterRig.indexOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.Arrays;

import hk.alvanor.printer.transport.StatusListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EthernetPrintTest {

    /**
     * Byte sequences the jobs are expected to contain: INIT starts the text, header, footer and
     * drawer jobs, STATUS closes each job here, and CUT comes before STATUS when paper cutting is
     * on.
     */
    static final byte[] INIT = bytes(0x1B, 0x40), STATUS = bytes(0x10, 0x04, 4), CUT = bytes(0x1D, 0x56, 66, 0);

    @Test
    public void connectReachesThePrinterAndOpensTheGeneralScreen() throws Exception {
        try (PrinterRig rig = new PrinterRig()) {
            rig.type(R.id.connection_ip_address, "127.0.0.1");
            rig.type(R.id.connection_port, String.valueOf(rig.standIn.port()));
            // a send while the connect task runs leaves that task alone
            assertEquals("SUCCESS", PrinterRig.print(() -> {
                rig.activity.findViewById(R.id.button_connect).performClick();
                rig.activity.printer.send(false);
            }));
            assertTrue(MainActivityTest.shown(rig.activity) instanceof GeneralFragment);
            // The connect yields two INIT sequences and then STATUS.
            assertInOrder(rig.received(), INIT, INIT, STATUS);
            // while the connection is live the Connection screen shows its address and port
            PrinterRig.open(rig.activity, 0);
            assertEquals("127.0.0.1", ((TextView) rig.activity.findViewById(R.id.connection_ip_address)).getText().toString());
            assertEquals(String.valueOf(rig.standIn.port()), ((TextView) rig.activity.findViewById(R.id.connection_port)).getText().toString());
        }
    }

    @Test
    public void connectErrorsEachGiveTheirMessageAndConnectWorksOnceThePrinterListens() throws Exception {
        int port;
        // Opening and closing a socket on port 0 leaves a local port that nothing listens on, so a
        // connect there times out.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The rig is closed straight away, and only its activity and typing helpers are used; no
        // printer listens until the second rig.
        PrinterRig empty = new PrinterRig();
        empty.close();
        MainActivity activity = empty.activity;
        activity.findViewById(R.id.button_connect).performClick();
        assertEquals(activity.getString(R.string.connection_enter_valid_addr), ShadowToast.getTextOfLatestToast());
        empty.type(R.id.connection_ip_address, "127.0.0.1");
        // The letter O in place of zeros makes the port invalid.
        empty.type(R.id.connection_port, "91OO");
        activity.findViewById(R.id.button_connect).performClick();
        assertEquals(activity.getString(R.string.connection_enter_valid_port), ShadowToast.getTextOfLatestToast());
        empty.type(R.id.connection_port, String.valueOf(port));
        // The timeout message comes back as the print result, and the status label reads not
        // successful.
        assertEquals(StatusListener.Messages.messageFor(StatusListener.ERROR_TIMEOUT), empty.print(R.id.button_connect));
        assertEquals(activity.getString(R.string.connection_status_not_successful),
                ((TextView) activity.findViewById(R.id.connection_status)).getText().toString());

        // A new rig listening on that same port lets the same activity connect.
        try (PrinterRig up = new PrinterRig(port)) {
            assertEquals("SUCCESS", empty.print(R.id.button_connect));
            assertTrue(MainActivityTest.shown(activity) instanceof GeneralFragment);
            assertInOrder(up.received(), INIT, INIT, STATUS);
        }
    }

    @Test
    public void generalScreenPrintsStyledTextAndTheLabelsFollowTheBars() throws Exception {
        try (PrinterRig rig = PrinterRig.connected("PU80S")) {
            MainActivity activity = rig.activity;
            SeekBar width = activity.findViewById(R.id.seekbar_font_width);
            // Labels add one to the progress, so width progress 1 shows as 2 and QR progress 3 as
            // module size 4.
            width.setProgress(1);
            ((SeekBar) activity.findViewById(R.id.seekbar_font_height)).setProgress(2);
            assertEquals("Width: 2", ((TextView) activity.findViewById(R.id.textview_font_width)).getText().toString());
            ((SeekBar) activity.findViewById(R.id.seekbar_qrcode_size)).setProgress(3);
            assertEquals("QR code module size: 4", ((TextView) activity.findViewById(R.id.textview_qrcode_size)).getText().toString());
            for (int box : new int[]{R.id.checkbox_reverse, R.id.checkbox_cut_paper, R.id.checkbox_underline,
                    R.id.checkbox_bold, R.id.checkbox_minifont, R.id.checkbox_hightlight}) {
                ((CheckBox) activity.findViewById(box)).setChecked(true);
            }
            // The mixed text is checked as GBK bytes followed by a line feed, after the style
            // commands set by the boxes and bars.
            rig.type(R.id.edt_print_content, "Hello 你好");
            assertEquals("SUCCESS", rig.print(R.id.btn_print_content));
            assertInOrder(rig.received(), INIT, bytes(27, 123, 1), bytes(29, 33, 0x12), bytes(27, 45, 2),
                    bytes(27, 69, 1), bytes(27, 77, 1), bytes(29, 66, 1), "Hello 你好\n".getBytes(Charset.forName("GBK")),
                    CUT, STATUS);

            // With empty text, nothing may have arrived after the click, a 300 ms wait and an idle
            // loop.
            rig.clear();
            rig.type(R.id.edt_print_content, "");
            activity.findViewById(R.id.btn_print_content).performClick();
            Thread.sleep(300);
            PrinterRig.idle();
            assertEquals(0, rig.received().length);
        }
    }

    @Test
    public void generalScreenPrintsBarcodeAndQrCode() throws Exception {
        try (PrinterRig rig = PrinterRig.connected("PU80S")) {
            rig.type(R.id.edt_print_barcode, "A1234");
            ((SeekBar) rig.activity.findViewById(R.id.seekbar_qrcode_size)).setProgress(5);
            rig.print(R.id.btn_print_barcode);
            assertInOrder(rig.received(), bytes(29, 104, 80), bytes(29, 119, 2), bytes(29, 72, 2),
                    bytes(29, 107, 73, 7, 123, 66, 'A', '1', '2', '3', '4'), STATUS);
            rig.clear();
            rig.print(R.id.btn_print_qrcode);
            assertInOrder(rig.received(), bytes(29, 40, 107, 4, 0, 49, 65, 50, 0), bytes(29, 40, 107, 3, 0, 49, 67, 6),
                    bytes(29, 40, 107, 3, 0, 49, 69, 48), bytes(29, 40, 107, 8, 0, 49, 80, 48, 'A', '1', '2', '3', '4'),
                    bytes(29, 40, 107, 3, 0, 49, 81, 48), STATUS);
        }
    }

    @Test
    public void generalScreenPrintsTestImageHeaderFooterAndOpensTheDrawer() throws Exception {
        try (PrinterRig rig = PrinterRig.connected("PU80S")) {
            rig.print(R.id.btn_print_image);
            byte[] data = rig.received();
            // the 64 x 64 test image: a black 32 x 32 square; each GS v 0 block carries what its header declares
            int rows = 0, black = 0, end = 0;
            // Each entry from rasterImages gives a block's start, its bytes per row and its row
            // count; the pixel data begins 8 bytes after the start.
            for (int[] image : PrinterRig.rasterImages(data)) {
                int at = image[0], stride = image[1], height = image[2];
                // 8 bytes per row means 64 pixels across, and each block's data is followed by a
                // line feed.
                assertEquals(8, stride);
                assertEquals(0x0A, data[at + 8 + stride * height]);
                // Only full 0xFF bytes are counted: the 32-pixel-wide square fills 4 bytes in each
                // of its 32 rows, giving 128.
                for (int i = at + 8; i < at + 8 + stride * height; i++) black += data[i] == (byte) 0xFF ? 1 : 0;
                rows += height;
                // After the loop, end points just past the last block's line feed.
                end = at + 9 + stride * height;
            }
            assertEquals(64, rows);
            assertEquals(32 * 4, black);
            // no padding after the image: only its line feed and the status request follow
            assertArrayEquals(bytes(0x0A, 0x10, 0x04, 4), Arrays.copyOfRange(data, end, data.length));

            // Each pair holds a button and the number its command should carry: 1 for the header
            // and 2 for the footer.
            for (int[] job : new int[][]{{R.id.btn_print_header, 1}, {R.id.btn_print_footer, 2}}) {
                rig.clear();
                rig.print(job[0]);
                assertInOrder(rig.received(), INIT, bytes(27, 97, 1), bytes(28, 112, job[1], 0), STATUS);
            }
            rig.clear();
            rig.print(R.id.btn_open_drawer);
            assertInOrder(rig.received(), INIT, bytes(27, 112, 0, 25, 250), STATUS);
        }
    }

    @Test
    public void pud76ePrintsBlackAndRedTextWithoutTheOptionsItLacks() throws Exception {
        try (PrinterRig rig = PrinterRig.connected("PUD76E")) {
            MainActivity activity = rig.activity;
            // The red-text button shows for this model, the listed controls it lacks are disabled,
            // and the width bar stops at 2.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_print_content_red).getVisibility());
            for (int off : new int[]{R.id.btn_print_barcode, R.id.btn_print_qrcode, R.id.btn_print_header,
                    R.id.btn_print_footer, R.id.checkbox_minifont, R.id.checkbox_hightlight, R.id.seekbar_qrcode_size}) {
                assertFalse(activity.findViewById(off).isEnabled());
            }
            assertEquals(2, ((SeekBar) activity.findViewById(R.id.seekbar_font_width)).getMax());
            ((SeekBar) activity.findViewById(R.id.seekbar_font_width)).setProgress(1);
            ((CheckBox) activity.findViewById(R.id.checkbox_underline)).setChecked(true);
            rig.type(R.id.edt_print_content, "Black");
            rig.print(R.id.btn_print_content);
            assertInOrder(rig.received(), INIT, bytes(27, 33, 0x20), bytes(28, 33, 0x04), bytes(28, 45, 1),
                    bytes(27, 45, 1), bytes(27, 69, 0), "Black".getBytes(), STATUS);
            // The 29 33 sequence seen with the PU80S must be absent, since this model's sizes go
            // in the 27 33 and 28 33 commands.
            assertEquals(-1, indexOf(rig.received(), bytes(29, 33), 0));

            rig.clear();
            ((SeekBar) activity.findViewById(R.id.seekbar_font_height)).setProgress(2);
            rig.type(R.id.edt_print_content, "Red");
            rig.print(R.id.btn_print_content_red);
            // The red job adds 27 114 1 after INIT, as PrintContentRedListener writes it; height
            // progress 2 changes both size bytes from those of the black job.
            assertInOrder(rig.received(), INIT, bytes(27, 114, 1), bytes(27, 33, 0x30), bytes(28, 33, 0x0C), "Red".getBytes(), STATUS);
        }
    }

    @Test
    public void receiptScreenPrintsTheSampleReceiptInEachLanguageForThePaperWidth() throws Exception {
        int[] languages = {R.id.receipt_en, R.id.receipt_cht, R.id.receipt_chs, R.id.receipt_jp};
        String[] labels = {"ENG", "CHT", "CHS", "JP"};
        // Both paper models are run, each with all four languages.
        for (String model : new String[]{"PU58S", "PU80S"}) {
            try (PrinterRig rig = PrinterRig.connected(model)) {
                MainActivity activity = rig.activity;
                PrinterRig.open(activity, 3);
                for (int i = 0; i < languages.length; i++) {
                    // Header, footer and barcode are ticked for English and simplified Chinese and
                    // cleared for the other two, so both states are checked.
                    boolean on = i % 2 == 0;
                    activity.findViewById(languages[i]).performClick();
                    for (int box : new int[]{R.id.receipt_header, R.id.receipt_footer, R.id.receipt_print_barcode}) {
                        ((CheckBox) activity.findViewById(box)).setChecked(on);
                    }
                    rig.clear();
                    assertEquals("SUCCESS", rig.print(R.id.btn_print_receipt));
                    byte[] data = rig.received();
                    // The expected text comes from the string array named by the label. Items 0
                    // and 11 bracket the receipt, around a rule of 32 dashes on the PU58S and 48
                    // on the PU80S.
                    String[] text = activity.getResources().getStringArray(activity.getResources().getIdentifier(labels[i], "array", activity.getPackageName()));
                    assertInOrder(data, text[0].getBytes("GBK"), (model.equals("PU58S") ? "-".repeat(32) : "-".repeat(48)).getBytes(),
                            text[11].getBytes("GBK"), CUT, STATUS);
                    // The header, the footer and the barcode prefix each appear exactly when their
                    // boxes were ticked.
                    assertEquals(on, indexOf(data, bytes(28, 112, 1, 0), 0) >= 0);
                    assertEquals(on, indexOf(data, bytes(28, 112, 2, 0), 0) >= 0);
                    assertEquals(on, indexOf(data, bytes(29, 107, 73, 2, 123, 66), 0) >= 0);
                }
            }
        }
    }

    @Test
    public void webPageButtonsPrintTheReceiptAndOpenTheDrawer() throws Exception {
        try (PrinterRig rig = PrinterRig.connected("PU80S")) {
            MainActivity activity = rig.activity;
            WebViewFragment web = (WebViewFragment) PrinterRig.open(activity, 4);
            // The fragment's web view exposes the bridge to page script under the name
            // ReceiptPrinter, and the test calls it directly.
            ReceiptPrinterBridge bridge = (ReceiptPrinterBridge) org.robolectric.Shadows.shadowOf(web.webView).getJavascriptInterface("ReceiptPrinter");
            String[] first = {"Date:", "日期:", "日期:", "日付:"};
            // Receipts 1 to 4 are the four languages; each starts with the header, has its date
            // label in GBK, and ends with the footer, cut and status.
            for (int language = 1; language <= 4; language++) {
                rig.clear();
                int receipt = language;
                assertEquals("SUCCESS", PrinterRig.print(() -> bridge.printSampleReceipt(receipt)));
                assertInOrder(rig.received(), bytes(28, 112, 1, 0), first[language - 1].getBytes("GBK"), bytes(28, 112, 2, 0), CUT, STATUS);
            }
            rig.clear();
            // The bridge's drawer call sends the same bytes as the General screen's drawer button.
            assertEquals("SUCCESS", PrinterRig.print(bridge::openDrawer));
            assertInOrder(rig.received(), INIT, bytes(27, 112, 0, 25, 250), STATUS);
        }
    }
}
