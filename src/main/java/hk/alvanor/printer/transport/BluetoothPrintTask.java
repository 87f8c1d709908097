/*
 * Sends print data to a Bluetooth printer. It reuses a socket given at construction or opens an
 * RFCOMM socket to the device at the stored address. Once the streams are attached,
 * PrintJob.printData writes everything and reads the reply, and a true result hands the socket to
 * socketListener.
 */
package hk.alvanor.printer.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public final class BluetoothPrintTask extends StreamPrintTask {

	public SocketCallback socketListener = null;

	private String address;
	private BluetoothSocket socket;

	public BluetoothPrintTask(BluetoothSocket connectedSocket) {
		this.socket = connectedSocket;
	}

	public BluetoothPrintTask(String address) {
		this.address = address;
	}

	@Override
	final protected Object doInBackground(Object[] params) {
		return connectAndPrint((byte[]) params[0]);
	}

	@Override
	final protected void onPostExecute(Object result) {
		reportResult((Boolean) result);
	}

	private Boolean connectAndPrint(byte[]... printData) {

		try {
			// A missing or unconnected socket leads to a new connection; otherwise the given
			// socket is used as is.
			if (socket == null || !socket.isConnected()) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				socket = device
						.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				socket.connect();
				Thread.sleep(500);
				if (socket.isConnected()) {
					setOutputStream(socket.getOutputStream());
					setInputStream(socket.getInputStream());
					printData(printData);
				}
			} else {
				setOutputStream(socket.getOutputStream());
				setInputStream(socket.getInputStream());
				printData(printData);
			}
		} catch (IOException e) {
			// I/O failures while connecting or attaching streams set the Bluetooth error and drop
			// the socket, so the next run reconnects. Failures while writing are caught inside
			// printData and set ERROR_CONNECTION_LOST instead.
			status = StatusListener.ERROR_BT_NOT_AVALIABLE;
			socket = null;
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// true only if printData was reached.
		return started;
	}

	@Override
	final protected void reportResult(Boolean result) {
		super.reportResult(result);
		// socketListener receives the socket only when the result is true and a socket exists.
		if (socketListener != null && socket != null && result)
			socketListener.onSocketReady(socket);
	}
}
