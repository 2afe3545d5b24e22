/*
 * Returns the long date format that matches the device's locale settings.
 */
package eu.welnera.freezermanager.misc;

import android.content.Context;

import java.text.DateFormat;

public class Utils {

	public static DateFormat createDateFormat(Context context) {
		return android.text.format.DateFormat.getLongDateFormat(context);
	}
}
