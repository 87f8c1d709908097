/*
 * Sends print data to a USB printer by bulk transfers on a device connection that is already open.
 * claimAndPrint picks the bulk IN and OUT endpoints of the given interface, then runs
 * PrintJob.printData. Each transfer allows 500 ms.
 */
package hk.alvanor.printer.transport;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public final class UsbPrintTask extends PrintJob {

	private UsbDeviceConnection connection;
	private UsbEndpoint inEndpoint;
	private UsbEndpoint outEndpoint;
	private UsbInterface usbInterface;

	@Override
	final protected Object doInBackground(Object[] params) {
		return claimAndPrint((byte[]) params[0]);
	}

	public UsbPrintTask(UsbDeviceConnection connection,
			UsbInterface usbInterface) {
		this.connection = connection;
		this.usbInterface = usbInterface;
	}

	@Override
	final void writeData(byte[] data) {
		connection.bulkTransfer(outEndpoint, data, data.length, 500);
	}

	@Override
	final int readStatus() {
		byte[] out = new byte[1];
		connection.bulkTransfer(inEndpoint, out, out.length, 500);
		// out[0] stays 0 unless the transfer fills it, and 0 equals SUCCESS.
		return out[0];
	}

	private Boolean claimAndPrint(byte[]... printData) {

		if (usbInterface == null) {
			status = StatusListener.ERROR_USB_UNPLUGGED;
			return false;
		}

		try {
			// When the interface has several bulk endpoints in one direction, the last one found
			// is used.
			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				UsbEndpoint ue = usbInterface.getEndpoint(i);
				if (ue.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					switch (ue.getDirection()) {
					case UsbConstants.USB_DIR_IN:
						inEndpoint = usbInterface.getEndpoint(i);
						break;
					case UsbConstants.USB_DIR_OUT:
						outEndpoint = usbInterface.getEndpoint(i);
						break;
					default:
						break;
					}
				}
			}

			printData(printData);
		} catch (Exception e) {
			// Any exception that printData does not catch itself reports ERROR_USB_UNPLUGGED with
			// a false result.
			status = StatusListener.ERROR_USB_UNPLUGGED;
			return false;
		}

		return true;
	}
}
