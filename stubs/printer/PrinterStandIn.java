/*
 * Stand-in for a network receipt printer, a device that can't be had here: a small program of its
 * own, not part of the app. It listens on a port of this machine, appends every byte it is sent
 * to a file, and answers each status request DLE EOT n (0x10 0x04 n) at once with 0x12 (ready,
 * paper present).
 *
 *     java stubs/printer/PrinterStandIn.java [port] [file]     (9100 and received.bin by default)
 */
package printer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class PrinterStandIn implements Closeable {

    private final ServerSocket server;
    private final File file;

    public PrinterStandIn(int port, File file) throws IOException {
        this.file = file;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        PrinterStandIn printer = new PrinterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9100,
                new File(args.length > 1 ? args[1] : "received.bin"));
        System.out.println("Printer stand-in on port " + printer.port() + ", writing to " + printer.file);
        printer.serve();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Accepts connections until closed, each served on a thread of its own. */
    public void serve() {
        try {
            while (true) {
                Socket client = server.accept();
                Thread thread = new Thread(() -> take(client));
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // the stand-in was closed
        }
    }

    private void take(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] chunk = new byte[8192];
            int state = 0; // 1 after DLE, 2 after DLE EOT
            for (int n; (n = in.read(chunk)) > 0; ) {
                synchronized (this) {
                    try (FileOutputStream stored = new FileOutputStream(file, true)) {
                        stored.write(chunk, 0, n);
                    }
                }
                for (int i = 0; i < n; i++) {
                    if (state == 2) {
                        out.write(0x12);
                        state = 0;
                    } else if (state == 1 && chunk[i] == 0x04) {
                        state = 2;
                    } else {
                        state = chunk[i] == 0x10 ? 1 : 0;
                    }
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
