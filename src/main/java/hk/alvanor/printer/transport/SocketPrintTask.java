/*
 * Sends print data over a caller-supplied TCP socket, first connecting it to host and port with a
 * 3-second timeout if needed. In singleShot mode printData sends only its opening bytes, and
 * reportResult recodes the outcome from whether the printer replied.
 */
package hk.alvanor.printer.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketPrintTask extends StreamPrintTask {

	private String host;
	private int port;
	private Socket socket;
	public boolean singleShot;

	final protected Object doInBackground(Object[] params) {
		return connectAndPrint((byte[]) params[0]);
	}

	@Override
	final protected void onPostExecute(Object result) {
		reportResult((Boolean) result);
	}

	public SocketPrintTask(Socket socket, String host, int port) {
		this.socket = socket;
		this.host = host;
		this.port = port;
	}

	private Boolean connectAndPrint(byte[]... printData) {

		try {

			if (socket.isConnected()) {
				setOutputStream(socket.getOutputStream());
				setInputStream(socket.getInputStream());
				printData(printData);
			} else {

				InetAddress serverAddress = InetAddress.getByName(host);
				socket.connect(new InetSocketAddress(serverAddress, port), 3000);
				socket.setTcpNoDelay(false);

				if (socket.isConnected()) {
					setOutputStream(socket.getOutputStream());
					setInputStream(socket.getInputStream());
					printData(printData);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return started;
	}

	@Override
	final protected void reportResult(Boolean result) {
		if (statusListener != null) {
			// A reply of 2 or more gives ERROR_OCCUPIED and a reply of 0 or 1 gives 3. With no
			// reply, a true result gives 4.
			if (singleShot)
				status = responded ? (status > 1 ? StatusListener.ERROR_OCCUPIED
						: 3)
						: result ? 4 : status;
			statusListener.onStatus(status);
		}
	}
}
