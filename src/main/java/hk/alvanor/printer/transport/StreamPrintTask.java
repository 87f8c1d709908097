/*
 * Implements PrintJob's writing and status reading over a pair of byte streams that a subclass
 * attaches once its connection is open. Both setters must run before printData.
 */
package hk.alvanor.printer.transport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class StreamPrintTask extends PrintJob {

	private DataOutputStream outputStream;
	private DataInputStream inputStream;
	boolean responded;

	final void setOutputStream(OutputStream outputStream) {
		this.outputStream = new DataOutputStream(outputStream);
	}

	final void setInputStream(InputStream inputStream) {
		this.inputStream = new DataInputStream(inputStream);
	}

	@Override
	final void writeData(byte[] data) throws IOException {
		outputStream.write(data);
	}

	@Override
	final int readStatus() throws IOException, InterruptedException {
		// Polls every 10 ms for up to 2 s. The first time bytes are waiting it reads them all,
		// keeps the last as status and sets responded; otherwise status is returned unchanged.
		int timeout = 2000;
		while (timeout > 0) {
			Thread.sleep(10);
			timeout -= 10;
			int responseSize = inputStream.available();
			if (responseSize > 0) {
				responded = true;
				for (int i = 0; i < responseSize; i++)
					status = inputStream.read();
				break;
			}
		}
		return status;
	}
}
