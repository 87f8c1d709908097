/*
 * Reads the address and port fields, checks them, and configures the shared Printer for the
 * checked transport before calling send(false) to open the connection. Each branch shows a
 * non-cancelable progress dialog stored on the fragment, and ConnectionFragment.onStatus dismisses
 * it when the printer reports back. Invalid input only shows a toast and leaves the printer
 * unchanged.
 */
package hk.alvanor.printerdemo;

import android.app.ProgressDialog;
import android.view.View;

import hk.alvanor.printer.Printer;
import hk.alvanor.printerdemo.util.PrintUtils;

final class ConnectClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;
    ConnectClickListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onClick(View view) {
        // The typed values are kept on the fragment; EthernetTypeClickListener later restores
        // printerAddress into the field.
        fragment.printerAddress = fragment.addressInput.getText().toString();
        fragment.printerPort = fragment.portInput.getText().toString();
        // The address must be non-empty for every transport; the port only for Ethernet, since
        // Bluetooth and USB disable the port field and need no port.
        if (fragment.printerAddress.length() > 0
                && (fragment.printerPort.length() > 0 || !fragment.ethernetRadio.isChecked())) {

            if (fragment.bluetoothRadio.isChecked()) {
                Printer printer = fragment.printer;
                printer.connectionType = Printer.ConnectionType.BLUETOOTH;
                // For Bluetooth the address field holds the address picked in the device dialog.
                printer.host = fragment.printerAddress;
                printer.enabled = true;
                fragment.progressDialog = ProgressDialog.show(
                        fragment.activity, "", fragment.getString(R.string.connection_connecting), true, false);
                fragment.printer.send(false);

            } else if (fragment.ethernetRadio.isChecked()) {
                // The port text is checked with PrintUtils.isInteger before it reaches
                // Integer.parseInt; a rejected value only shows a toast.
                if (PrintUtils.isInteger(fragment.printerPort)) {
                    Printer printer = fragment.printer;
                    String address = fragment.printerAddress;
                    int port = Integer.parseInt(fragment.printerPort);
                    printer.connectionType = Printer.ConnectionType.TCP;
                    printer.host = address;
                    printer.port = port;
                    printer.enabled = true;
                    fragment.progressDialog = ProgressDialog.show(
                            fragment.activity, "", fragment.getString(R.string.connection_connecting), true, false);
                    fragment.printer.send(false);
                } else {
                    PrintUtils.showToast(fragment.activity.getApplicationContext(),
                            fragment.getString(R.string.connection_enter_valid_port));
                }

            } else if (fragment.usbRadio.isChecked()) {
                Printer printer = fragment.printer;
                // USB needs a Context on the printer, and the address field holds the device name
                // chosen from the USB dialog.
                printer.context = fragment.activity;
                printer.deviceName = fragment.printerAddress;
                printer.connectionType = Printer.ConnectionType.USB;
                printer.enabled = true;
                fragment.progressDialog = ProgressDialog.show(
                        fragment.activity, "", fragment.getString(R.string.connection_connecting), true, false);
                fragment.printer.send(false);
            }
        } else {
            PrintUtils.showToast(fragment.activity.getApplicationContext(),
                    fragment.getString(R.string.connection_enter_valid_addr));
        }
    }
}
