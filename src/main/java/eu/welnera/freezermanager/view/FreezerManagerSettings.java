/*
 * Shows the preferences screen and fills the sync-frequency and history-count lists in code. A
 * change to sync frequency schedules a one-shot alarm that broadcasts to SynchronizationReceiver
 * after the chosen number of hours. History-count changes are accepted with no further action.
 */
package eu.welnera.freezermanager.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.service.SynchronizationReceiver;

/**
 * Activity for managing preferences set by user.
 * 
 */

public class FreezerManagerSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/** Key in shared preferences for setting sync frequency. */
	public static final String SYNC_FREQUENCY = "sync_frequency";

	/** Key in shared preferences for setting history count. */
	public static final String HISTORY_COUNT = "history_count";

	/**
	 * Preference key; this activity attaches no change listener to it.
	 */
	public static final String DELETE_WHEN_ZERO = "delete_when_zero";

	public static final String SYNC_ON_START = "sync_on_start";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// With readAgain false, defaults from the XML are applied only the first time, so values
		// the user has set are kept.
		PreferenceManager
				.setDefaultValues(this, R.xml.activity_preferences, false);
		addPreferencesFromResource(R.xml.activity_preferences);
		setupSyncFrequency();
		setupHistoryCount();
	}

	/**
	 * Paired by index with entries: value "18" is shown as "18 hours", so both arrays must keep
	 * the same length and order.
	 */
	private String[] entryValues = new String[] { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11", "12", "18", "24" };
	private String[] entries = new String[] { "1 hour", "2 hours", "3 hours",
			"4 hours", "5 hours", "6 hours", "7 hours", "8 hours", "9 hours",
			"10 hour", "11 hours", "12 hours", "18 hours", "24 hours" };

	private void setupSyncFrequency() {
		ListPreference syncFrequency = (ListPreference) findPreference(SYNC_FREQUENCY);
		syncFrequency.setEntryValues(entryValues);
		syncFrequency.setEntries(entries);
		syncFrequency.setOnPreferenceChangeListener(this);
		syncFrequency.setSummary("How often to synchronize with server.");
	}

	private void setupHistoryCount() {
		// The same strings serve as stored values and shown labels.
		String[] entryValues = new String[] { "10", "20", "30", "40", "50",
				"60", "70", "80", "90", "100" };
		ListPreference historyCount = (ListPreference) findPreference(HISTORY_COUNT);
		historyCount.setEntryValues(entryValues);
		historyCount.setEntries(entryValues);
		historyCount.setOnPreferenceChangeListener(this);
		historyCount
				.setSummary("How many items to show in history screen.");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean handled = false;
		if (preference == findPreference(SYNC_FREQUENCY)) {
			handled = true;
			AlarmManager alarmManager = (AlarmManager) getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			// Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
			// setting the alarm replaces the previous one instead of adding another.
			PendingIntent in = PendingIntent.getBroadcast(
					getApplicationContext(), 1, new Intent(
							getApplicationContext(),
							SynchronizationReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Two hours is used when the new value does not parse as a number.
			Long syncFrequency = 2L;
			try {
				syncFrequency = Long.parseLong("" + newValue);
			} catch (NumberFormatException e) {
			}
			// Hours become milliseconds: "18" gives 18 × 1000 × 3600 = 64,800,000 ms from now. An
			// RTC alarm does not wake a sleeping device.
			long alarmTime = System.currentTimeMillis() + syncFrequency * 1000
					* 3600;
			alarmManager.set(AlarmManager.RTC, alarmTime, in);
		} else if (preference == findPreference(HISTORY_COUNT)) {
			handled = true;
		}
		// Returning false for any other preference tells the framework not to store the new value.
		return handled;
	}
}
