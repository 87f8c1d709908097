/*
 * Fills and shows a device-picker dialog when the address field is tapped, choosing the list by
 * which transport radio is checked. For Bluetooth it lists bonded devices as name-and-address
 * rows. For USB it builds KeyValue pairs of display label and device name. Both lists are stored
 * on the fragment, and the dialog listeners read them by tapped row index, so each list must keep
 * the same order as the dialog rows. With neither radio checked, the tap does nothing here.
 */
package hk.alvanor.printerdemo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ArrayAdapter;

import hk.alvanor.printer.KeyValue;
import hk.alvanor.printer.Printer;

import java.util.ArrayList;

final class AddressClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;
    AddressClickListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onClick(View view) {
        if (fragment.bluetoothRadio.isChecked()) {
            // The bonded set is kept on the fragment because BluetoothDeviceDialogListener checks
            // its size to tell a real device row from the placeholder row.
            fragment.bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            fragment.bluetoothDeviceList.clear();
            if (fragment.bondedDevices.size() > 0) {
                for (BluetoothDevice device : fragment.bondedDevices) {
                    // Each row is the name, a newline, then the address;
                    // BluetoothDeviceDialogListener cuts the address back off the end of this
                    // string.
                    String deviceName = device.getName() + "\n" + device.getAddress();
                    fragment.bluetoothDeviceList.add(deviceName);
                }
            } else {
                // With no bonded devices the list holds a single message row, so the dialog still
                // has something to show.
                fragment.bluetoothDeviceList.add(fragment.getString(R.string.connection_no_paired_bluetooth_device));
            }

            // show device list
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    fragment.activity, android.R.layout.simple_list_item_1, fragment.bluetoothDeviceList);
            new AlertDialog.Builder(fragment.activity)
                    .setTitle(R.string.connection_ip_address_hint_bluetooth)
                    .setAdapter(adapter, new BluetoothDeviceDialogListener(fragment))
                    .setNegativeButton(android.R.string.cancel, null).show();

        } else if (fragment.usbRadio.isChecked()) {
            fragment.usbDeviceList.clear();
            Printer printer = fragment.printer;
            Context context = fragment.activity;
            // Fetches the USB system service and caches it on the printer when the printer has
            // none yet.
            while (printer.usbManager == null) {
                printer.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            }
            ArrayList<KeyValue> usbDeviceList = new ArrayList<>();
            for (UsbDevice device : printer.usbManager.getDeviceList().values()) {
                // Devices that expose no interface are left out of the list.
                if (device.getInterfaceCount() == 0) {
                    continue;
                }
                String deviceName = device.getDeviceName();
                // Known vendor ids get a readable name
                switch (device.getVendorId()) {
                    case 1155:
                        deviceName = "Acme Android Cash Register";
                        break;
                    case 1157:
                        deviceName = "Acme S58 Printer";
                        break;
                    case 1208:
                        deviceName = "EPSON ESCPOS Printers";
                        break;
                    case 1659:
                        deviceName = "Acme Mobile Series";
                        break;
                    case 4070:
                        deviceName = "Acme U80 Series";
                        break;
                    // Any other vendor id keeps the device path from getDeviceName as its label.
                    default:
                        break;
                }
                // With checkDeviceIds set, vendor/product pairs that
                // Printer.isKnownDevice rejects are dropped.
                if (printer.checkDeviceIds
                        && !Printer.isKnownDevice(device.getVendorId(), device.getProductId())) {
                    continue;
                }
                // The key is the text the dialog shows; the value is the device name that lands in
                // the address field and, on connect, in printer.deviceName.
                usbDeviceList.add(new KeyValue(deviceName, device.getDeviceName()));
            }

            // UsbDeviceDialogListener reads this list by row index, so it must match deviceList
            // below row for row.
            fragment.usbDeviceList = usbDeviceList;

            // If no USB device found, add a line minds them.
            boolean noUsbDevices = fragment.usbDeviceList.size() == 0;
            // The placeholder's value is empty, and noUsbDevices tells the dialog listener to
            // clear the field instead of reading a value.
            if (noUsbDevices) {
                fragment.usbDeviceList.add(new KeyValue(fragment.getString(R.string.connection_type_usb_not_found), ""));
            }

            // show device list
            String deviceList[] = new String[fragment.usbDeviceList.size()];
            // Only the keys become dialog rows; index i here is row i in the dialog.
            for (int i = 0; i < fragment.usbDeviceList.size(); i++) {
                deviceList[i] = fragment.usbDeviceList.get(i).key;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    fragment.activity, android.R.layout.simple_list_item_1, deviceList);
            new AlertDialog.Builder(fragment.activity)
                    .setTitle(R.string.connection_type_usb_address)
                    .setAdapter(adapter, new UsbDeviceDialogListener(fragment, noUsbDevices))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }
}
