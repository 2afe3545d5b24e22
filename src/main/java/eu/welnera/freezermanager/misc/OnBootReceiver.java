/*
 * On receiving a broadcast, schedules a single non-repeating RTC alarm that sends a broadcast to
 * SynchronizationReceiver after the configured number of hours.
 */
package eu.welnera.freezermanager.misc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.service.SynchronizationReceiver;

public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference stores hours as a string. An unparsable value keeps the default of 2.
		Long syncFrequency = 2L;
		try {
			syncFrequency = Long.parseLong(prefs.getString("sync_frequency", "2"));
		} catch (NumberFormatException e) {
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// With request code 1 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused on every
		// run, so set replaces any earlier alarm for it rather than adding a second.
		PendingIntent intent = PendingIntent.getBroadcast(context, 1, new Intent(context, SynchronizationReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Hours to milliseconds, e.g. 2 gives 2 * 1000 * 60 * 60 = 7200000 ms from now.
		long alarmTime = System.currentTimeMillis() + syncFrequency * 1000 * 60 * 60;
		// RTC uses wall-clock time and does not wake the device; the alarm fires at the next wake
		// after the time has passed.
		alarmManager.set(AlarmManager.RTC, alarmTime, intent);

	}

}
