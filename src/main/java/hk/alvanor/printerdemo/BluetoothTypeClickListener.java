/*
 * Switches the form to Bluetooth: clears both the remembered and the shown address, sets the
 * Bluetooth hint and disables the port field, which ConnectClickListener then does not require.
 */
package hk.alvanor.printerdemo;

import android.view.View;

final class BluetoothTypeClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;
    BluetoothTypeClickListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onClick(View view) {
        fragment.printerAddress = "";
        fragment.addressInput.setText(fragment.printerAddress);
        fragment.addressInput.setHint(R.string.connection_ip_address_hint_bluetooth);
        fragment.portInput.setEnabled(false);
    }
}
