/*
 * Builds a printer command stream in an in-memory buffer and sends it to a receipt printer over
 * TCP, Bluetooth or USB. Text, styles, barcodes, alignment, cut and cash-drawer commands are
 * written straight into buffer as ESC/POS-style byte sequences. Bitmaps become raster bytes in
 * buffer for PUD76E, and DitherImageJob entries in jobs for other models; a transport task
 * receives those jobs along with the bytes. send starts a transport task on the thread-pool
 * executor, and the task reports back through onStatus. onStatus may resend, closes the link
 * unless keepOpen is set, clears buffer and jobs, and passes a reduced status to listener. The
 * ready flag lets only one transfer run at a time; context, connectionType, host, port or
 * deviceName and enabled must be set before send.
 */
package hk.alvanor.printer;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import hk.alvanor.printer.image.DitherImageJob;
import hk.alvanor.printer.image.DitherTask;
import hk.alvanor.printer.transport.BluetoothPrintTask;
import hk.alvanor.printer.transport.SocketCallback;
import hk.alvanor.printer.transport.SocketPrintTask;
import hk.alvanor.printer.transport.StatusListener;
import hk.alvanor.printer.transport.UsbPrintTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Implements both callbacks so the transport tasks it starts can report status to onStatus and
 * hand a newly opened Bluetooth socket to onSocketReady.
 */
public final class Printer implements SocketCallback, StatusListener {
    /**
     * Last value given to setInverted; printText writes it again for PUC28CR before each text.
     */
    private boolean inverted;
    public Context context;
    public PrinterModel model;
    public int connectionType;
    /**
     * When true, onStatus leaves the connection open after a transfer so the next send can reuse
     * the socket or USB connection.
     */
    public boolean keepOpen;
    public String host = "";
    public String deviceName = "";
    public int port = 9100;
    /**
     * Status after onStatus has mapped the raw printer value; stays ERROR_NO_CONFIG until
     * something is reported.
     */
    public int status = ERROR_NO_CONFIG;
    public boolean enabled;
    /**
     * Command bytes for the next send; emptied by clearBuffer when a transfer reports a final
     * status.
     */
    public ByteArrayOutputStream buffer;
    /**
     * Appended to buffer at send time, after the optional cut command.
     */
    public ByteArrayOutputStream output;
    private boolean retried;
    /**
     * False while a transport task is running; tryConnect starts nothing until onStatus sets it
     * back to true.
     */
    private boolean ready = true;
    /**
     * Resend flags read by onStatus and tryConnect: while both are true the TCP task is
     * single-shot, and status 3 or 4 clears them for one resend.
     */
    private boolean allowReconnect = true;
    private boolean allowRetry = true;
    /**
     * When false, any USB device with the configured name is used without the vendor/product
     * check.
     */
    public boolean checkDeviceIds = true;
    public UsbManager usbManager;
    public UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private UsbInterface usbInterface;
    private BluetoothSocket bluetoothSocket;
    private Socket tcpSocket;
    /**
     * Image jobs queued by addBitmap; a job's id is its index here, so ids stay valid only until
     * clearBuffer empties the list.
     */
    private List<DitherImageJob> jobs = new ArrayList<>();
    public StatusListener listener = null;
    private SocketCallback socketListener;
    /**
     * Widest bitmap in pixels before addBitmap scales it down; set per model and kept within
     * 1..576 by setMaxWidth.
     */
    private int maxWidth = 576;

    /**
     * The model must be non-null, because setModel switches on it.
     */
    public Printer(PrinterModel model) {
        setModel(model);
        buffer = new ByteArrayOutputStream();
        output = new ByteArrayOutputStream();
    }

    public void setModel(PrinterModel model) {
        this.model = model;
        switch (model) {
            case PUD76E:
                setMaxWidth(210);
                break;
            case PUC28CR:
                setMaxWidth(382);
                break;
            case PUM02UB:
            case PU58S:
                setMaxWidth(384);
                break;
            case PUM300WB:
            case PU80S:
            case PU80WUS:
            case PU808USE:
            case PU80USE:
            default:
                setMaxWidth(576);
        }
    }

    private void setMaxWidth(int maxWidth) {
        // Values outside 1..576 are ignored and the previous width stays, so 576 is the upper
        // bound for every model.
        if (maxWidth > 0 && maxWidth <= 576) this.maxWidth = maxWidth;
    }

    /**
     * A USB connection counts as connected as soon as it is opened; each socket is asked for its
     * own connected state.
     */
    public boolean isConnected() {
        return (tcpSocket != null && tcpSocket.isConnected()) ||
                (bluetoothSocket != null && bluetoothSocket.isConnected()) ||
                usbConnection != null;
    }

    /**
     * Each value is the n byte of the ESC a n justification command that setAlignment writes.
     */
    public enum Alignment {
        LEFT (0),
        CENTER (1),
        RIGHT (2);

        public int value;

        Alignment(int val) {
            value = val;
        }
    }

    /**
     * Bit masks for the style argument of printStyledText: bits 0-7 go to the character-size byte,
     * 8-11 to underline, 12-15 to bold, 16-19 to font and 20-23 to reverse printing.
     */
    public static final class PrintFlags {
        public static int NONE = 0x0;
        public static int ONE = 0x1;
        public static int SHIFT_4 = 0x10;
        public static int SHIFT_8 = 0x100;
        public static int UNDERLINE = 0x200;
        public static int BOLD = 0x1000;
        public static int MINIFONT = 0x10000;
        public static int HIGHLIGHT = 0x100000;

        /**
         * Maps a multiplier 2..8 to the width field in bits 4-7, e.g. 2 gives 0x10 and 8 gives
         * 0x70; 1 or any value out of range gives 0.
         */
        public static int toHighNibble(int value) {
            return value > 1 && value <= 8 ? ((value - 1) << 4) : 0;
        }

        /**
         * Same mapping for the height field in bits 0-3, e.g. 3 gives 0x02.
         */
        public static int toLowNibble(int value) {
            return value > 1 && value <= 8 ? (value - 1) : 0;
        }
    }

    public enum PrinterModel {
        PU80USE,
        PU80WUS,
        PU808USE,
        PUM300WB,
        PUM02UB,
        PUD76E,
        PUC28CR,
        PU58S,
        PU80S
    }

    /**
     * Encodes the text as GBK, so Chinese characters reach the printer as double-byte codes, and
     * appends it with no line feed; newLine ends the line.
     */
    public void printText(String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For PUC28CR the last inverted setting is written again before each text.
        if (model == PrinterModel.PUC28CR) setInverted(inverted);
        try {
            buffer.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the style commands for the packed style, then the text; nothing resets them
     * afterward, so they stay in force for later text. For example UNDERLINE | BOLD (0x1200) on a
     * non-PUD76E model writes GS ! 0, ESC - 2, ESC E 1, ESC M 0 and GS B 0.
     */
    public void printStyledText(String text, int style) {
        try {
            // PUD76E gets no GS ! size here, so each nibble counts only as zero or nonzero: a
            // nonzero low nibble sets bit 4 of ESC ! and bit 3 of FS !, and a nonzero high nibble
            // sets bit 5 of ESC ! and bit 2 of FS !.
            if (model.equals(PrinterModel.PUD76E)) {

                int styleLow = (style & 0xF); // bits 0-3 of the style
                int styleHigh = (style & 0xF0) >> 4; // bits 4-7 of the style

                switch (styleHigh) {
                    case 0:
                        switch (styleLow) {
                            case 0:
                                buffer.write(new byte[]{27, 33, 0x00});
                                buffer.write(new byte[]{28, 33, 0x00});
                                break;
                            case 1:
                                buffer.write(new byte[]{27, 33, 0x10});
                                buffer.write(new byte[]{28, 33, 0x08});
                                break;
                            default:
                                buffer.write(new byte[]{27, 33, 0x10});
                                buffer.write(new byte[]{28, 33, 0x08});
                                break;
                        }
                        break;
                    case 1:
                        switch (styleLow) {
                            case 0:
                                buffer.write(new byte[]{27, 33, 0x20});
                                buffer.write(new byte[]{28, 33, 0x04});
                                break;
                            case 1:
                                buffer.write(new byte[]{27, 33, 0x30});
                                buffer.write(new byte[]{28, 33, 0x0C});
                                break;
                            default:
                                buffer.write(new byte[]{27, 33, 0x30});
                                buffer.write(new byte[]{28, 33, 0x0C});
                                break;
                        }
                        break;
                    default:
                        switch (styleLow) {
                            case 0:
                                buffer.write(new byte[]{27, 33, 0x20});
                                buffer.write(new byte[]{28, 33, 0x04});
                                break;
                            case 1:
                                buffer.write(new byte[]{27, 33, 0x30});
                                buffer.write(new byte[]{28, 33, 0x0C});
                                break;
                            default:
                                buffer.write(new byte[]{27, 33, 0x30});
                                buffer.write(new byte[]{28, 33, 0x0C});
                                break;
                        }
                        break;
                }
            } else buffer.write(new byte[]{29, 33, (byte) (style & 0xFF)});
            // Bits 8-11 go to the underline command ESC -; PUD76E also gets the value through FS
            // -, the same setting for double-byte characters.
            int font = (style & 0xF00) >> 8;
            try {
                if (model.equals(PrinterModel.PUD76E)) {
                    if (font == 2)
                        font = 1; // this model uses font 1 in place of font 2
                    buffer.write(new byte[]{28, 45, (byte) font});
                }
                buffer.write(new byte[]{27, 45, (byte) font});
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Bits 12-15 become the ESC E emphasis byte.
                buffer.write(new byte[]{27, 69, (byte) ((style >> 12) & 0xF)});
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Font select (ESC M, bits 16-19) and reverse printing (GS B, bits 20-23) are skipped
            // for PUD76E.
            if (!model.equals(PrinterModel.PUD76E)) try {
                buffer.write(new byte[]{27, 77, (byte) ((style >> 16) & 0xF)});
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!model.equals(PrinterModel.PUD76E)) try {
                buffer.write(new byte[]{29, 66, (byte) ((style >> 20) & 0xF)});
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        printText(text);
    }

    /**
     * Turns the bitmap into print data and returns an id for cancelJob. For PUD76E the raster
     * bytes go straight into buffer, alignment, upsideDown, mode and callback are not used, and 1
     * is returned. Other models queue a DitherImageJob holding those settings and get back its
     * index in jobs.
     */
    public int addBitmap(Bitmap bitmap, Alignment alignment, boolean upsideDown, int mode, DitherTask.DitherListener callback) {
        Bitmap original = bitmap;
        BitSet blackPixels = null;
        Matrix flipper;
        int id;
        switch (model) {
            case PUD76E: {
                setMaxWidth(210);
                // Wider images are scaled to maxWidth with the height kept in proportion by
                // integer division, e.g. 420x300 becomes 210x150.
                if (original.getWidth() > maxWidth) {
                    int width = original.getWidth();
                    int nHeight = maxWidth * original.getHeight() / width;
                    original = Bitmap.createScaledBitmap(original, maxWidth, nHeight, false);
                }

                int width = original.getWidth();
                int height = original.getHeight();

                // threshold the image to pure black and white
                int MIDPOINT_OF_GREY = -32640;
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);

                float m = 255f;

                // After saturation 0 makes every channel the same grey c, each row gives 255*c +
                // alpha - 32640, clamped to 0..255; for an opaque pixel c = 128 gives 255 and c =
                // 127 gives 0, so grey 128 and up turns white and the rest black.
                ColorMatrix translateToBlackOrWhite = new ColorMatrix(new float[]{
                        m, 0, 0, 1, MIDPOINT_OF_GREY,
                        0, m, 0, 1, MIDPOINT_OF_GREY,
                        0, 0, m, 1, MIDPOINT_OF_GREY,
                        0, 0, 0, 1, 0});

                // postConcat applies the threshold after the desaturation.
                cm.postConcat(translateToBlackOrWhite);

                // A mutable ARGB_8888 copy is needed because Canvas draws only into mutable
                // bitmaps.
                Bitmap bitmapCopy = original.copy(Bitmap.Config.ARGB_8888, true);

                Canvas canvas = new Canvas(bitmapCopy);

                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                canvas.drawBitmap(bitmapCopy, 0, 0, paint);

                // One bit per pixel in row-major order, index y * width + x; a pixel is set only
                // if it came out exactly opaque Color.BLACK.
                blackPixels = new BitSet(width * height);
                int index = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        blackPixels.set(index++, bitmapCopy.getPixel(x, y) == Color.BLACK);
                    }
                }

                // The width as little-endian nL, nH for ESC *; e.g. 210 gives 210, 0.
                byte[] widthBytes = {(byte) (width & 0xFF), (byte) ((width >> 8) & 0xFF),
                };
                try {
                    // ESC 3 16 sets the line spacing used between the 8-row bands; ESC 2 after the
                    // loop restores the default spacing.
                    buffer.write(new byte[]{27, 51, 16});
                    // one band of 8 rows per line
                    for (int y = 0; y < height; y += 8) {
                        // ESC * in mode 0 with the width bytes, followed by one column byte per
                        // pixel of the band.
                        buffer.write(new byte[]{0x1b, 0x2a, 0x00, widthBytes[0], widthBytes[1]});
                        byte[] band = new byte[width];
                        for (int x = 0; x < width; x++) {
                            byte slice = 0;
                            for (int b = 0; b < 8; b++) {
                                int yb = (y / 8) * 8;
                                int i = ((yb + b) * width) + x; // bit location
                                boolean bit = false;
                                // Indices past the last set bit, including rows below the image in
                                // the final band, read as white.
                                if (i < blackPixels.length()) bit = blackPixels.get(i);
                                // the top row of the band goes to the most significant bit
                                slice |= ((bit ? 1 : 0)) << (7 - b);
                            }
                            band[x] = slice;
                        }
                        buffer.write(band);
                        buffer.write('\n');
                    }
                    buffer.write(new byte[]{27, 50});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The bytes are already in buffer, so no job is queued on this path.
                id = 1;
                break;
            }
            default: {
                // Other models scale down to maxWidth the same way, or take a mutable ARGB_8888
                // copy when the image already fits.
                if (original.getWidth() > maxWidth) {
                    int width = original.getWidth();
                    int nHeight = maxWidth * original.getHeight() / width;
                    original = Bitmap.createScaledBitmap(original, maxWidth, nHeight, false);
                } else original = original.copy(Bitmap.Config.ARGB_8888, true);
                flipper = null;
                // A 180-degree rotation through the matrix prints the image upside down; with a
                // null matrix the pixels are taken as they are.
                if (upsideDown) {
                    flipper = new Matrix();
                    flipper.setRotate(180f);
                }
                Bitmap flipped = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), flipper, false);
                // The job receives buffer.size(), the count of bytes already queued when the image
                // was added.
                DitherImageJob job = new DitherImageJob(flipped, buffer.size(), mode);
                job.alignment = alignment;
                job.listener = callback;
                // flipped is recycled as soon as the job is built, so the job must not draw on
                // that bitmap afterward.
                flipped.recycle();
                jobs.add(job);
                id = jobs.size() - 1;
                break;
            }
        }
        return id;
    }

    /**
     * Ids out of range and jobs without a running, uncancelled task are ignored; otherwise the
     * task is flagged and its listener gets onFinished once, since a second call finds the flag
     * already set.
     */
    public void cancelJob(int id) {
        if (id >= 0 && id < jobs.size()) {
            DitherImageJob job = jobs.get(id);
            if (job.task != null && !job.task.cancelled) {
                DitherTask task = job.task;
                task.cancelled = true;
                if (task.listener != null) task.listener.onFinished();
            }
        }
    }

    /**
     * Writes a CODE128 barcode through GS k 73; PUD76E gets nothing, not even the alignment. Each
     * char is cut to its low 8 bits, so only characters up to 0xFF come through unchanged.
     */
    public void printBarcode(String barcode, Alignment alignment) {
        if (!model.equals(PrinterModel.PUD76E)) try {
            char[] chBar = barcode.toCharArray();
            byte[] bBar = new byte[chBar.length];
            for (int i = 0; i < bBar.length; i++) {
                bBar[i] = (byte) chBar[i];
            }
            setAlignment(alignment);
            // Height 80 dots (GS h), module width 2 (GS w), and the readable text printed below
            // the bars (GS H 2).
            buffer.write(new byte[]{29, 104, 80});
            buffer.write(new byte[]{29, 119, 2});
            buffer.write(new byte[]{29, 72, 2});
            switch (model) {
                case PUM300WB:
                case PUM02UB:
                    buffer.write(new byte[]{0x1d, 0x6b, 0x49, (byte) bBar.length});
                    buffer.write(bBar);
                    break;
                default:
                    // The length counts the two extra bytes 123, 66 ('{B', code set B), e.g.
                    // "12345" sends 7, then {B and the five digits; PUM300WB and PUM02UB get the
                    // data without that prefix.
                    buffer.write(new byte[]{29, 107, 73, (byte) (bBar.length + 2), 123, 66});
                    buffer.write(bBar);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * FS p 1 0 prints stored image number 1 in normal mode.
     */
    public void printHeader() {
        try {
            buffer.write(new byte[]{28, 112, 1, 0});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same command for stored image number 2.
     */
    public void printFooter() {
        try {
            buffer.write(new byte[]{28, 112, 2, 0});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ByteArrayOutputStream.write(int) throws no IOException, so no try is needed here.
     */
    public void newLine() {
        buffer.write('\n');
    }

    /**
     * Zero or negative counts write nothing.
     */
    public void feedLines(int lines) {
        for (int n = 0; n < lines; n++) newLine();
    }

    public void openCashDrawer() {
        try {
            // ESC p 0 25 250 pulses drawer pin 0 with an on-time of 25 and an off-time of 250
            // units.
            buffer.write(new byte[]{27, 112, 0, 25, (byte) 250});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the optional cut and the output bytes behind everything in buffer, then starts a
     * transfer. ERROR_NO_CONFIG is reported only when disabled; when enabled but a transfer is
     * still running, the call returns without starting one or reporting anything.
     */
    public void send(boolean cut) {
        if (cut) try {
            // GS V 66 0 feeds to the cutting position and cuts.
            buffer.write(new byte[]{29, 86, 66, 0});
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            buffer.write(output.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!tryConnect() && !enabled) onStatus(ERROR_NO_CONFIG);
    }

    /**
     * Starts at most one transport task, guarded by ready, and returns true whenever it got past
     * that guard, even if a USB check failed and reported an error status instead. Each task gets
     * the whole buffer as one byte array and, except on a first TCP attempt, the image jobs.
     */
    private boolean tryConnect() {
        boolean sent = false;
        if (enabled && ready) {
            // Cleared before the task starts and set back by onStatus when the task reports,
            // including the error reports made below.
            ready = false;
            switch (connectionType) {
                case ConnectionType.TCP:
                    // A socket that is no longer connected is replaced by a new one, which the
                    // task receives with host and port.
                    if (tcpSocket == null || !tcpSocket.isConnected()) tcpSocket = new Socket();
                    SocketPrintTask socketTask = new SocketPrintTask(tcpSocket, host, port);
                    socketTask.statusListener = this;
                    // On a first attempt both flags are true, so the task is single-shot and gets
                    // no image jobs; once onStatus has cleared allowRetry for a resend, the jobs
                    // are passed.
                    if (allowReconnect && allowRetry) socketTask.singleShot = true;
                    else socketTask.setImages(jobs);
                    socketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buffer.toByteArray());
                    break;
                case ConnectionType.BLUETOOTH:
                    BluetoothPrintTask bluetoothTask;
                    // Without a live socket the task connects by host and reports the new socket
                    // to onSocketReady; with one, the stored socket is reused.
                    if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {
                        bluetoothTask = new BluetoothPrintTask(host);
                        bluetoothTask.statusListener = this;
                        bluetoothTask.socketListener = this;
                        bluetoothTask.setImages(jobs);
                        bluetoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buffer.toByteArray());
                    } else {
                        bluetoothTask = new BluetoothPrintTask(bluetoothSocket);
                        bluetoothTask.statusListener = this;
                        bluetoothTask.setImages(jobs);
                        bluetoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buffer.toByteArray());
                    }
                    break;
                case ConnectionType.USB:
                    usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    // The device is looked up by name in the system's device map; a missing
                    // device, or one with no interfaces, is reported as unplugged.
                    usbDevice = usbManager.getDeviceList().get(deviceName);
                    if (usbDevice != null && usbDevice.getInterfaceCount() > 0) {
                        if (!checkDeviceIds || isKnownDevice(usbDevice.getVendorId(), usbDevice.getProductId())) {
                            if (usbManager.hasPermission(usbDevice)) {
                                UsbDevice device = usbDevice;
                                // The connection is opened once and kept; later sends reuse it
                                // until disconnect closes it.
                                if (usbConnection == null) usbConnection = usbManager.openDevice(device);
                                try {
                                    usbInterface = device.getInterface(0);
                                    // Interface 0 is claimed with force set, detaching any kernel
                                    // driver bound to it; any exception here is reported as
                                    // unplugged.
                                    usbConnection.claimInterface(usbInterface, true);
                                    UsbPrintTask usbTask = new UsbPrintTask(usbConnection, usbInterface);
                                    usbTask.statusListener = this;
                                    usbTask.setImages(jobs);
                                    usbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buffer.toByteArray());
                                } catch (Exception e) {
                                    onStatus(ERROR_USB_UNPLUGGED);
                                }
                            } else onStatus(ERROR_PERMISSION_DENIED);
                        } else onStatus(ERROR_USB_UNKNOWN);
                    } else onStatus(ERROR_USB_UNPLUGGED);
                    break;
                case ConnectionType.SERIAL:
                    break;
            }
            sent = true;
        }
        return sent;
    }

    /**
     * Closes one link only, checked in the order TCP, Bluetooth, USB, and nulls its field so
     * isConnected and the next send see it gone. A failure is reported as ERROR_USB_UNPLUGGED,
     * which onStatus does not answer with another disconnect, so no loop forms.
     */
    public void disconnect() {
        try {
            if (tcpSocket != null) {
                tcpSocket.close();
                tcpSocket = null;
            } else if (bluetoothSocket != null) {
                bluetoothSocket.close();
                bluetoothSocket = null;
            } else if (usbConnection != null && usbInterface != null) {
                usbConnection.releaseInterface(usbInterface);
                usbConnection.close();
                usbConnection = null;
            }
        } catch (Exception e) {
            onStatus(ERROR_USB_UNPLUGGED);
        }
    }

    /**
     * Drops queued bytes and image jobs; ids returned by addBitmap are no longer valid afterwards.
     */
    public void clearBuffer() {
        buffer.reset();
        jobs.clear();
    }

    public void setAlignment(Alignment alignment) {
        try {
            buffer.write(new byte[]{0x1b, 0x61, (byte) alignment.value});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes ESC { n, which turns upside-down printing on or off, and remembers the setting for
     * printText.
     */
    public void setInverted(boolean inverted) {
        try {
            buffer.write(new byte[]{27, 123, (byte) (inverted ? 1 : 0)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.inverted = inverted;
    }

    /**
     * Packs the vendor id into the high 16 bits and the product id into the low 16, e.g. 0x04B8
     * and 0x0202 give 0x04B80202, then looks for an exact match in the table.
     */
    public static boolean isKnownDevice(int vendorId, int productId) {
        boolean result = false;
        int vendorProduct = (vendorId << 16) + productId;
        // (vendorId << 16) + productId, from the public USB id lists: STMicroelectronics' Virtual COM
        // Port, Seiko Epson's receipt printer interface, Prolific's PL2303 serial port and ICS
        // Advent's parallel adapter; the lists name no product for vendor 0x0485, so its entry,
        // 0x7541, is not from them
        final int[] VENDOR_PRODUCT_IDS = {
                (0x0483 << 16) + 0x5740,
                (0x0485 << 16) + 0x7541,
                (0x04B8 << 16) + 0x0202,
                (0x067B << 16) + 0x2303,
                (0x0FE6 << 16) + 0x811E,
        };
        for (int i = 0; i < VENDOR_PRODUCT_IDS.length; i++) {
            if (vendorProduct == VENDOR_PRODUCT_IDS[i]) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Values for connectionType, compared in tryConnect.
     */
    public final static class ConnectionType {
        public static final int TCP = 1;
        public static final int BLUETOOTH = 2;
        public static final int USB = 3;
        public static final int SERIAL = 4;
    }

    /**
     * Handles the end of a transfer. While a resend flag is still set, status 3 or 4 resends once
     * with the buffer kept. Any other code resets allowRetry, clears buffer and jobs and maps the
     * raw value to a status constant, and listener is told only SUCCESS or ERROR_BUSY.
     */
    @Override
    public void onStatus(int status) {
        // ERROR_USB_UNPLUGGED is excluded because disconnect reports its own failures with that
        // code, which would otherwise call disconnect again.
        if (!keepOpen && status != ERROR_USB_UNPLUGGED)
            disconnect();
        // Set before any resend so the tryConnect calls below can start a task.
        ready = true;
        if (allowReconnect || allowRetry) {
            switch (status) {
                case 3:
                    allowRetry = false;
                    tryConnect();
                    return;
                case 4:
                    // Status 4 also clears allowReconnect unless retried is set; with both flags
                    // false, a later 3 or 4 skips this block and is reported as final.
                    if (!retried) allowReconnect = false;
                    allowRetry = false;
                    tryConnect();
                    return;
                default:
                    allowRetry = true;
            }
        }
        // Reached only for a final status, so a resend keeps the queued bytes and jobs.
        clearBuffer();
        this.status = status;
        // map raw status values to the reported status codes
        switch (this.status) {
            case 0x12:
                this.status = SUCCESS;
                break;
            case 0x1E:
                this.status = SUCCESS_PAPER_NEAR_END;
                break;
            case 0x72:
                this.status = ERROR_BUSY;
                break;
            case 0x7e:
                this.status = ERROR_OFFLINE;
                break;
        }
        // Only bits 4-7 decide what listener hears, e.g. an unmapped 0x05 gives SUCCESS and 0x20
        // gives ERROR_BUSY, while the status field keeps the full code.
        if (listener != null) {
            switch (this.status & 0xF0) {
                case 0:
                    listener.onStatus(SUCCESS);
                    break;
                default:
                    listener.onStatus(ERROR_BUSY);
                    break;
            }
        }
        // A Bluetooth socket still open after the transfer is passed on to socketListener when one
        // is set.
        if (socketListener != null && bluetoothSocket != null && bluetoothSocket.isConnected())
            socketListener.onSocketReady(bluetoothSocket);
    }

    /**
     * Keeps the socket a Bluetooth task opened, so later sends reuse it and disconnect can close
     * it.
     */
    @Override
    public void onSocketReady(BluetoothSocket socket) {
        bluetoothSocket = socket;
    }
}
