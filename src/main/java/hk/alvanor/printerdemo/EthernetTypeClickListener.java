/*
 * Switches the form to Ethernet and restores printerAddress into the field. After the Bluetooth or
 * USB radio has cleared printerAddress, that restored text is empty.
 */
package hk.alvanor.printerdemo;

import android.view.View;

final class EthernetTypeClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;
    EthernetTypeClickListener(ConnectionFragment f) { fragment = f; }

    @Override
    public void onClick(View view) {
        fragment.addressInput.setText(fragment.printerAddress);
        fragment.addressInput.setHint(R.string.connection_ip_address_hint_ethernet);
        fragment.portInput.setEnabled(true);
    }
}
