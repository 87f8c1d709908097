/*
 * Switches the form to USB: clears both the remembered and the shown address, sets the USB hint
 * and disables the port field, which ConnectClickListener then does not require.
 */
package hk.alvanor.printerdemo;

import android.view.View;

final class UsbTypeClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;
    UsbTypeClickListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onClick(View view) {
        fragment.printerAddress = "";
        fragment.addressInput.setText(fragment.printerAddress);
        fragment.addressInput.setHint(R.string.connection_type_usb_address);
        fragment.portInput.setEnabled(false);
    }
}
