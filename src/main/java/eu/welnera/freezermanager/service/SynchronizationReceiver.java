/*
 * Starts SynchronizationService whenever its broadcast arrives, which is the alarm that service
 * sets after each run.
 */
package eu.welnera.freezermanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SynchronizationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, SynchronizationService.class));
	}
}
