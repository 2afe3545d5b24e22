/*
 * Pulls the user's stock data from the server, replays it into the local database, and then
 * schedules the next run. onHandleIntent calls doWork and, in a finally block, sets a one-shot
 * alarm that broadcasts to SynchronizationReceiver, which starts this service again, so the cycle
 * continues even when doWork throws.
 */
package eu.welnera.freezermanager.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.misc.DBUpdater;
import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.shared.service.response.GetStockResponseV6;

public class SynchronizationService extends IntentService {

	public SynchronizationService() {
		super(SynchronizationService.class.getName());
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The interval is in hours, stored as a string preference, with "2" as the default.
		final String syncFrequency =  prefs.getString("sync_frequency","2");
		try {
			doWork();
		} finally {
			AlarmManager alarmMgr = (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each
	        // time, so the new alarm replaces any earlier one.
	        PendingIntent receiverPI = PendingIntent.getBroadcast(
	            this.getApplicationContext(),
	            1,
	            new Intent(this.getApplicationContext(), SynchronizationReceiver.class),
	            PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        Long hours = 2l;
	        try {
				hours =Long.parseLong(syncFrequency);
			} catch (NumberFormatException e) {
				// keep the default interval
			}
	        long time = System.currentTimeMillis();
			// For example, "6" gives 1000*6*60*60 = 21,600,000 ms, six hours from now.
			time+=1000*hours*60*60;
	        alarmMgr.set(AlarmManager.RTC,time,receiverPI);
		}
	}

	private void doWork() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String email = prefs.getString("EMAIL", null);
		// Without a stored email the sync is skipped, but the next alarm is still set.
		if (email != null) {
			Log.d(getClass().getCanonicalName(), "Background sync: " + email);
			StockDBAdapter dbAdapter = new StockDBAdapter(getApplicationContext());
			try {
				dbAdapter.startTransaction();
				NetworkServiceBean nsb = new NetworkServiceBean();
				GetStockResponseV6 returnValues = nsb.getStock(getApplicationContext(), email);
				DBUpdater.updateDB(dbAdapter, returnValues);
				String defaultStock = prefs.getString("stock_to_show", "-1");
				// "-1" means no stock chosen yet; the stored stock is also reset to the default
				// when it no longer exists after the update.
				if (defaultStock.equals("-1")) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("stock_to_show", ""+dbAdapter.getDefaultStock());
					edit.commit();
				} else {
					StockDO stock = dbAdapter.getStockByStockId(Long.parseLong(defaultStock));
					if (stock==null) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("stock_to_show", ""+dbAdapter.getDefaultStock());
						edit.commit();
					}
				}
				// Reached only when every earlier step succeeded; commitTransaction and close run
				// in either case.
				dbAdapter.setSuccessful();
			} catch (Exception e){
				Log.e(getClass().getCanonicalName(), "Error updating db", e);
			} finally {
				dbAdapter.commitTransaction();
				dbAdapter.close();
			}
		}
	}



}
