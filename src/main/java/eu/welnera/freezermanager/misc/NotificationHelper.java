package eu.welnera.freezermanager.misc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import eu.welnera.freezermanager.FreezerManagerContent;
import eu.welnera.freezermanager.R;

public class NotificationHelper {

	/**
	 * Helper method to create a notification
	 * 
	 * @param ctx
	 *            the context
	 * @param title
	 *            the title of the notification (shows up in the top and in the status bar expander)
	 * @param text
	 *            the text of the notification (shows up in the status bar expander)
	 */
	public static void createNotification(Context ctx, String title, String text) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setSmallIcon(R.drawable.freezermanager_launcher);

		builder.setContentTitle(title);
		builder.setContentText(text);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(ctx, FreezerManagerContent.class);
		// Dismisses the notification when the user taps it.
		builder.setAutoCancel(true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		// With the parent stack, Back from the opened activity returns to its declared parent
		// instead of leaving the app.
		stackBuilder.addParentStack(FreezerManagerContent.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT reuses the pending intent with request code 0 and replaces its
		// extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		// Every call posts under the same id, so a new notification replaces the previous one
		// instead of stacking.
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// The id allows you to update the notification later on.
		mNotificationManager.notify(1, builder.build());
	}
}
