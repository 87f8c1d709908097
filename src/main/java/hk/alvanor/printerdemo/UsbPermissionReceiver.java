/*
 * Retries the printer send once USB permission is granted, using the settings ConnectClickListener
 * already put on the printer.
 */
package hk.alvanor.printerdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

final class UsbPermissionReceiver extends BroadcastReceiver {
    final ConnectionFragment fragment;
    UsbPermissionReceiver(ConnectionFragment f) { fragment = f; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing grant extra counts as false, so only an explicit grant triggers the retry.
        if (intent.getAction().equals("hk.alvanor.printer.usb") &&
                intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            fragment.printer.send(false);
        }
    }
}
