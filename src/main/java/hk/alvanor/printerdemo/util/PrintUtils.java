/*
 * Static helpers for the demo screens: a check that a string parses as an int, a short toast
 * centered and shifted 100 pixels down, and a current-time stamp in the default locale.
 */
package hk.alvanor.printerdemo.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class PrintUtils {

	public static boolean isInteger(String value) {
		boolean result;
		try {
			// Null, blank, decimal or out-of-range input throws NumberFormatException, which
			// yields false.
			Integer.parseInt(value);
			result = true;
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}
	
	public static void showToast(Context context, String content) {
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.show();
	}
	
	public static String timestamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(Calendar.getInstance().getTime());
	}

}
