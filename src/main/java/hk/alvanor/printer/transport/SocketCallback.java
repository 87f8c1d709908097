/*
 * Handed the Bluetooth socket after a print reports success.
 */
package hk.alvanor.printer.transport;

import android.bluetooth.BluetoothSocket;

public interface SocketCallback {
	void onSocketReady(BluetoothSocket socket);
}
