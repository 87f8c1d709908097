/*
 * Status codes shared by the print tasks and the callback that receives them: 0–2 report success
 * and 16–26 report failure. Messages turns a code into a short English message.
 */
package hk.alvanor.printer.transport;

public interface StatusListener {

	public final static int SUCCESS = 0;

	public final static int SUCCESS_NO_RESPONSE = 1;
	public final static int SUCCESS_PAPER_NEAR_END = 2;

	public final static int ERROR_BUSY = 16;
	public final static int ERROR_OFFLINE = 17;
	public final static int ERROR_OCCUPIED = 22;
	public final static int ERROR_TIMEOUT = 19;
	public final static int ERROR_CONNECTION_LOST = 24;
	public final static int ERROR_NO_CONFIG = 20;
	public final static int ERROR_PERMISSION_DENIED = 21;
	public final static int ERROR_USB_UNPLUGGED = 23;
	public final static int ERROR_BT_NOT_AVALIABLE = 25;
	public final static int ERROR_USB_UNKNOWN = 26;

	public final static class Messages {

		/**
		 * Each constant above has a message; any other value, such as the 3 or 4 set by
		 * SocketPrintTask, returns the empty string.
		 */
		public static String messageFor(int code) {

			String msg = "";
			switch (code) {
			case SUCCESS:
				msg = "SUCCESS";
				break;
			case ERROR_BUSY:
				msg = "ERROR: Please check the printer status";
				break;
			case ERROR_OFFLINE:
				msg = "ERROR: Please check the printer and paper status";
				break;
			case ERROR_TIMEOUT:
				msg = "ERROR: Connection timeout, please check the configuration";
				break;
			case ERROR_NO_CONFIG:
				msg = "ERROR: Printer connection not configured yet";
				break;
			case ERROR_PERMISSION_DENIED:
				msg = "ERROR: No permission is granted for the printer";
				break;
			case ERROR_OCCUPIED:
				msg = "ERROR: Printer connection is occupied by others";
				break;
			case ERROR_USB_UNPLUGGED:
				msg = "ERROR: Printer not found, maybe USB profile has been switched";
				break;
			case ERROR_BT_NOT_AVALIABLE:
				msg = "ERROR: Printer not found, maybe Bluetooth pairing is lost";
				break;
			case SUCCESS_NO_RESPONSE:
				msg = "SUCCESS: Connected to the printer, no result returned";
				break;
			case SUCCESS_PAPER_NEAR_END:
				msg = "SUCCESS: Connected to the printer, paper near end";
				break;
			case ERROR_CONNECTION_LOST:
				msg = "ERROR: Printer connection lost";
				break;
			case ERROR_USB_UNKNOWN:
				msg = "ERROR: USB device not recognized as supported printer";
				break;
			default:
				break;
			}

			return msg;
		}
	}

	/**
	 * Called from reportResult, which runs in onPostExecute on the main thread.
	 */
	void onStatus(int code);
}
