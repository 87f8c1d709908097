/*
 * Robolectric tests for the Bluetooth and USB connection paths. Each test picks a device from the
 * list dialog that the address field opens and connects through the Connect button. It then checks
 * what a printed line sends through the shadow socket or USB connection. The helpers drive that
 * dialog, read back the address field and drain shadow streams, while PrinterRig wraps the
 * activity and waits for job results. Placeholder rows for no paired or no attached device are
 * covered, along with USB permission and the refusal of unknown devices.
 */
package hk.alvanor.printerdemo;

import static hk.alvanor.printerdemo.PrinterRig.assertInOrder;
import static hk.alvanor.printerdemo.PrinterRig.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import hk.alvanor.printer.transport.StatusListener;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUsbTest {

    /**
     * The connection type is chosen first because it decides which devices the dialog lists;
     * clicking the address field then opens the dialog, and its rows are read as strings from the
     * newest AlertDialog.
     */
    static List<String> pickList(PrinterRig rig, int radio) {
        rig.activity.findViewById(radio).performClick();
        rig.activity.findViewById(R.id.connection_ip_address).performClick();
        ListAdapter rows = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) result.add(rows.getItem(i).toString());
        return result;
    }

    /**
     * Clicks a row of whichever AlertDialog opened last, so it must follow pickList.
     */
    static void pick(int row) {
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(row);
    }

    static String address(PrinterRig rig) {
        return ((EditText) rig.activity.findViewById(R.id.connection_ip_address)).getText().toString();
    }

    /** Prints a line of text from the General screen. */
    static void printText(PrinterRig rig) {
        rig.type(R.id.edt_print_content, "Hi");
        rig.print(R.id.btn_print_content);
    }

    /**
     * Reads exactly the bytes available at the time of the call, and fails if the stream returns
     * fewer than it reported.
     */
    static byte[] drain(InputStream in) throws Exception {
        byte[] data = new byte[in.available()];
        assertEquals(data.length, in.read(data, 0, data.length));
        return data;
    }

    @Test
    public void bluetoothListsPairedDevicesAndPrintsThroughTheSerialPortSocket() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        // The socket for the standard serial-port UUID, whose shadow input the test feeds and
        // whose output it reads.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        try (PrinterRig rig = new PrinterRig()) {
            // Each paired device is listed as its name, a line break and its address.
            assertEquals(Collections.singletonList("Printer\n00:11:22:33:44:55"), pickList(rig, R.id.connection_type_bluetooth));
            pick(0);
            assertEquals("00:11:22:33:44:55", address(rig));
            rig.type(R.id.connection_port, ""); // Bluetooth needs no port
            // A byte queued on the socket's input as a reply for the status request that ends the
            // connect; another is queued before the print below.
            shadowOf(socket).getInputStreamFeeder().write(0x12);
            assertEquals("SUCCESS", rig.print(R.id.button_connect));
            assertTrue(MainActivityTest.shown(rig.activity) instanceof GeneralFragment);
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            // The connect bytes are dropped so that the check below sees only the print job.
            drain(sink);
            shadowOf(socket).getInputStreamFeeder().write(0x12);
            printText(rig);
            assertInOrder(drain(sink), EthernetPrintTest.INIT, "Hi\n".getBytes(), EthernetPrintTest.STATUS);
        }
    }

    @Test
    public void bluetoothWithNoPairedDeviceShowsThePlaceholderAndClearsTheField() throws Exception {
        // An empty bonded set makes the dialog show only the placeholder string.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        try (PrinterRig rig = new PrinterRig()) {
            assertEquals(Collections.singletonList(rig.activity.getString(R.string.connection_no_paired_bluetooth_device)),
                    pickList(rig, R.id.connection_type_bluetooth));
            // Picking the placeholder clears the field, even over text typed into it.
            rig.type(R.id.connection_ip_address, "typed");
            pick(0);
            assertEquals("", address(rig));
        }
    }

    /**
     * Builds a device with one configuration holding one interface of USB printer class 7,
     * subclass 1, protocol 2. The interface has a bulk OUT endpoint 0x01 and a bulk IN endpoint
     * 0x81, each with 64-byte packets.
     */
    static UsbDevice usbDevice(String path, int vendorId, int productId) {
        UsbEndpoint out = new UsbEndpoint(0x01, 2, 64, 0), in = new UsbEndpoint(0x81, 2, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder(path, vendorId, productId, 0, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    @Test
    public void usbListsAttachedDevicesAsksPermissionAndPrintsByBulkTransfer() throws Exception {
        UsbManager usb = (UsbManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice epson = usbDevice("/dev/bus/usb/001/002", 0x04B8, 0x0202);
        shadowOf(usb).addOrUpdateUsbDevice(epson, false);
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x1234, 0x0001), false);
        try (PrinterRig rig = new PrinterRig()) {
            // With the id check on, only the first device is listed, under the label for
            // recognised ids.
            assertEquals(Collections.singletonList("EPSON ESCPOS Printers"), pickList(rig, R.id.connection_type_usb));
            // Turning the id check off lists the second device too, by its path; the set
            // comparison leaves the row order open.
            rig.activity.printer.checkDeviceIds = false;
            List<String> all = pickList(rig, R.id.connection_type_usb);
            assertEquals(new HashSet<>(Arrays.asList("/dev/bus/usb/001/003", "EPSON ESCPOS Printers")), new HashSet<>(all));
            // Picking the labelled row fills the address field with that device's path.
            pick(all.indexOf("EPSON ESCPOS Printers"));
            assertEquals("/dev/bus/usb/001/002", address(rig));
            rig.activity.printer.checkDeviceIds = true;

            // Before permission is granted, the connect ends with the permission-denied message.
            assertEquals(StatusListener.Messages.messageFor(StatusListener.ERROR_PERMISSION_DENIED), rig.print(R.id.button_connect));
            usb.grantPermission(epson);
            // The connect completes only once the manager has granted access and the app's
            // permission broadcast arrives with the granted extra set.
            assertEquals("SUCCESS", PrinterRig.print(() -> rig.activity.sendBroadcast(
                    new Intent("hk.alvanor.printer.usb").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))));
            assertTrue(MainActivityTest.shown(rig.activity) instanceof GeneralFragment);

            printText(rig);
            // The private usbConnection field is read to reach the shadow connection's outgoing
            // bytes.
            UsbDeviceConnection connection = ReflectionHelpers.getField(rig.activity.printer, "usbConnection");
            // each claim of the interface starts the connection's outgoing data afresh
            assertInOrder(drain(shadowOf(connection).getOutgoingDataStream()), EthernetPrintTest.INIT, "Hi\n".getBytes(), EthernetPrintTest.STATUS);
        }
    }

    @Test
    public void usbWithNoDeviceShowsNotFoundAndAnUnknownDeviceIsRefused() throws Exception {
        UsbManager usb = (UsbManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        try (PrinterRig rig = new PrinterRig()) {
            assertEquals(Collections.singletonList(rig.activity.getString(R.string.connection_type_usb_not_found)),
                    pickList(rig, R.id.connection_type_usb));
            pick(0);
            assertEquals("", address(rig));
            // This device is added with permission already granted, so the refusal below comes
            // from its ids.
            shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/004", 0x1234, 0x0001), true);
            rig.type(R.id.connection_ip_address, "/dev/bus/usb/001/004");
            assertEquals(StatusListener.Messages.messageFor(StatusListener.ERROR_USB_UNKNOWN), rig.print(R.id.button_connect));
        }
    }
}
