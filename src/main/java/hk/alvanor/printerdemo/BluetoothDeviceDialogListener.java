/*
 * Copies the tapped Bluetooth row's address into the address field, or clears the field when the
 * only row is the no-device message.
 */
package hk.alvanor.printerdemo;

import android.content.DialogInterface;

final class BluetoothDeviceDialogListener implements DialogInterface.OnClickListener {
    final ConnectionFragment fragment;
    BluetoothDeviceDialogListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.bondedDevices.size() > 0) {
            String deviceName = fragment.bluetoothDeviceList.get(which);
            // A Bluetooth address is 17 characters, six hex pairs joined by colons, so the last 17
            // characters of a "name\naddress" row are the address.
            String macAddress = deviceName.substring(deviceName.length() - 17);
            fragment.addressInput.setText(macAddress);
        } else {
            fragment.addressInput.setText("");
        }
    }
}
