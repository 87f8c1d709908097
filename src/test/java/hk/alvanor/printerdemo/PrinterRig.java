/*
 * Runs MainActivity under Robolectric against a PrinterStandIn server on a loopback port, whose
 * accept loop runs on a daemon thread and appends every received byte to a temporary file. Tests
 * drive the screens through these helpers, which idle the main looper so posted work runs, then
 * wait for a toast or a condition with waitFor and read what reached the server through received.
 * clear empties the capture between steps, and the byte helpers find commands and GS v 0 raster
 * blocks in it. close must run, as try-with-resources does, to stop the server and delete the
 * file.
 */
package hk.alvanor.printerdemo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import printer.PrinterStandIn;

/** MainActivity with the stand-in printer on a free port of this machine. */
final class PrinterRig implements Closeable {

    /**
     * Capture file the server appends to; clear and close delete it, and the server's next append
     * creates it again.
     */
    final File file;
    final PrinterStandIn standIn;
    final MainActivity activity;

    PrinterRig() throws IOException {
        // Port 0 lets the ServerSocket take any free port; connected reads the real one back
        // through standIn.port().
        this(0);
    }

    PrinterRig(int port) throws IOException {
        file = File.createTempFile("received", ".bin");
        standIn = new PrinterStandIn(port, file);
        Thread thread = new Thread(standIn::serve);
        // serve blocks in accept until close, and the daemon flag keeps this thread from holding
        // the JVM open.
        thread.setDaemon(true);
        thread.start();
        // setupActivity brings the activity up to resumed; idle then runs what its start-up posted
        // to the main looper.
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    /** Picks the model and connects over Ethernet; the General screen opens. */
    static PrinterRig connected(String model) throws IOException {
        PrinterRig rig = new PrinterRig();
        rig.pickModel(model);
        rig.type(R.id.connection_ip_address, "127.0.0.1");
        rig.type(R.id.connection_port, String.valueOf(rig.standIn.port()));
        rig.print(R.id.button_connect);
        // Connecting must have switched the content to GeneralFragment; clear then drops the bytes
        // the connection sent, so received shows only later jobs.
        assertTrue(MainActivityTest.shown(rig.activity) instanceof GeneralFragment);
        rig.clear();
        return rig;
    }

    /** Picks a menu entry and gives the screen it shows. */
    static Fragment open(MainActivity activity, int entry) {
        ListView menu = activity.findViewById(R.id.menu);
        activity.drawerLayout.openDrawer(menu);
        shadowOf(menu).performItemClick(entry);
        return MainActivityTest.shown(activity);
    }

    void pickModel(String model) {
        Spinner spinner = activity.findViewById(R.id.connection_model);
        // The spinner position is the model's index in R.array.model, so the name must match an
        // entry exactly.
        spinner.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.model)).indexOf(model));
        idle();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view and waits for the status toast that the job ends with. */
    String print(int id) {
        return print(() -> activity.findViewById(id).performClick());
    }

    /** Starts a job and waits for the status toast that it ends with. */
    static String print(Runnable job) {
        // Counting toasts first means a toast left by an earlier step can't end the wait; only a
        // new one can.
        int toasts = ShadowToast.shownToastCount();
        job.run();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 1000 rounds of idling and 20 ms sleeps, about 20 seconds, before failing; idling
        // first delivers results that worker threads posted to the main looper, so done can see
        // them.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    byte[] received() {
        try {
            // A missing file means nothing arrived since the last clear, which gives an empty
            // array.
            return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    void clear() {
        file.delete();
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
        }
        return -1;
    }

    /** Asserts that the parts stand in the data in this order. */
    static void assertInOrder(byte[] data, byte[]... parts) {
        int at = 0;
        for (byte[] part : parts) {
            // Each search starts just after the previous match, so parts can't overlap: in
            // {1,2,3,2} the parts {2},{2} match at 1 and then at 3.
            at = indexOf(data, part, at);
            if (at < 0) fail("missing " + Arrays.toString(part) + " in " + Arrays.toString(data));
            at += part.length;
        }
    }

    /** Each GS v 0 raster image in the data as {start, bytes per row, rows}, walking past each one's data. */
    static List<int[]> rasterImages(byte[] data) {
        List<int[]> images = new ArrayList<>();
        byte[] header = bytes(0x1D, 0x76, 0x30, 0);
        for (int at = indexOf(data, header, 0); at >= 0; ) {
            // Bytes 4-5 hold the bytes per row and bytes 6-7 the rows, low byte first.
            int stride = (data[at + 4] & 0xFF) + 256 * data[at + 5], rows = (data[at + 6] & 0xFF) + 256 * data[at + 7];
            images.add(new int[]{at, stride, rows});
            // The search resumes past the 8-byte header and the stride*rows of image data, so
            // image bytes that look like a header aren't counted; a block of 5 by 30 skips 158
            // bytes.
            at = indexOf(data, header, at + 8 + stride * rows);
        }
        return images;
    }

    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        // The cast keeps only the low 8 bits, so 0xFF becomes -1 as a byte.
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes the blocked accept throw, which ends serve and its thread.
        standIn.close();
        file.delete();
    }
}
