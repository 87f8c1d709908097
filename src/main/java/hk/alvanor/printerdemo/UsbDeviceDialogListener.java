/*
 * Puts the tapped USB row's device name into the address field, or clears the field when the
 * dialog only showed the not-found placeholder.
 */
package hk.alvanor.printerdemo;

import android.content.DialogInterface;

final class UsbDeviceDialogListener implements DialogInterface.OnClickListener {
    final ConnectionFragment fragment;
    /**
     * Captured when the dialog is built, so it matches the list that dialog shows.
     */
    final boolean noUsbDevices;

    UsbDeviceDialogListener(ConnectionFragment f, boolean ndv) {
        fragment = f;
        noUsbDevices = ndv;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!noUsbDevices) {
            String selectedValue = fragment.usbDeviceList.get(which).value;
            fragment.addressInput.setText(selectedValue);
        } else {
            fragment.addressInput.setText("");
        }
    }
}
