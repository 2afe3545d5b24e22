/*
 * Robolectric tests for the app's background work: the alarm-driven sync that pulls server stock
 * into the local database and arms its next alarm, the persistent queue of server changes that
 * starts its consumer service, and how that consumer handles a rejected sign-in and a missing
 * network. The synchronization service is run on the test thread through RunService, using the
 * intent the receiver started. Queued changes are processed by TestSupport.runQueue. queueUpdate
 * and element build a local item and the queue entry that refers to it.
 */
package eu.welnera.freezermanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.TestSupport;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.misc.Constants;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.network.NetworkServiceBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private final Application app = TestSupport.app();

    @Test
    public void alarmSyncPullsTheStockAndSchedulesTheNextAlarm() throws Exception {
        String email = TestSupport.signIn();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A frequency of "3" is what the alarm check at the end expects. The default stock starts
        // at "-1", so the later assertion shows that the sync replaced it with the shown stock's
        // id.
        prefs.edit().putString("sync_frequency", "3").putString(Constants.DEFAULT_STOCK, "-1").commit();
        NetworkServiceBean nsb = new NetworkServiceBean();
        // The item is added straight on the server in the user's first freezer, so only the sync
        // can bring it into the local database.
        Long freezer = nsb.getStock(app, email).getStock().get(0).getStockId();
        nsb.insertStockItem(app, email, freezer, "Peas", 2L, null, null, null);

        // The receiver only starts SynchronizationService. The started intent is captured and run
        // here, so the sync has finished before the assertions.
        new SynchronizationReceiver().onReceive(app, new Intent(app, SynchronizationReceiver.class));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SynchronizationService.class.getName(), start.getComponent().getClassName());
        // Times taken around the run bound when the next alarm can have been set. They go, with
        // the frequency of 3, to the alarm check.
        long before = System.currentTimeMillis();
        RunService.synchronization(start);
        long after = System.currentTimeMillis();

        StockDBAdapter db = new StockDBAdapter(app);
        long shown = db.getDefaultStock();
        assertEquals(String.valueOf(shown), prefs.getString(Constants.DEFAULT_STOCK, null));
        // The first row of the shown stock, ordered by name, must be the item pulled from the
        // server.
        Cursor c = db.fetchStock(shown, Constants.OrderByField.Name, false);
        assertTrue(c.moveToNext());
        assertEquals("Peas", c.getString(c.getColumnIndex("name")));
        c.close();
        db.close();
        TestSupport.assertSyncAlarm(before, after, 3);
    }

    @Test
    public void queueKeepsElementsInOrderAndStartsTheConsumer() {
        // Enqueuing starts QueueConsumerService, which is checked below through the next started
        // service.
        PersistentQueue<ServerUpdateQueueElement> queue = new PersistentQueue<>(app);
        queue.offer(element(FreezerUpdaterService.Action.UPDATE, 7L, "a@example.org"));
        assertTrue(queue.add(element(FreezerUpdaterService.Action.DELETE, 8L, "a@example.org")));

        assertEquals(QueueConsumerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // peek returns the head without removing it, so the size stays 2. poll then removes that
        // head (id 7) and leaves the DELETE at the front.
        assertEquals("Peas", queue.peek().getName());
        assertEquals(2, queue.size());
        assertEquals(Long.valueOf(7), queue.poll().getId());
        assertEquals(FreezerUpdaterService.Action.DELETE, queue.peek().getAction());
        assertEquals(1, queue.size());
    }

    @Test
    public void rejectedSignInPostsANotificationAndDropsTheChange() {
        TestSupport.useStandIn();
        // A unique address that no one signed in with, stored as if sign-in had succeeded, makes
        // the server reject the queued change.
        String email = "never-signed-in-" + System.nanoTime() + "@example.org";
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Constants.SIGNIN_OK, true).putString(Constants.EMAIL, email).commit();
        PersistentQueue<ServerUpdateQueueElement> queue = queueUpdate(email, 1L);

        TestSupport.runQueue();

        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The consumer reports the rejection as a notification and drops the element, so the queue
        // ends empty.
        assertEquals("Error updating server", shadowOf(notes.get(0)).getContentTitle().toString());
        assertEquals(0, queue.size());
    }

    @Test
    public void offlineFailureStopsAndKeepsTheChangeQueued() {
        String email = TestSupport.signIn();
        // With no active network the consumer fails and stops, leaving the UPDATE queued.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PersistentQueue<ServerUpdateQueueElement> queue = queueUpdate(email, 999_999L);

        TestSupport.runQueue();

        assertEquals(1, queue.size());
        assertEquals(FreezerUpdaterService.Action.UPDATE, queue.peek().getAction());
    }

    /** An UPDATE of a local item whose freezer and item have the given server id. */
    private PersistentQueue<ServerUpdateQueueElement> queueUpdate(String email, Long serverId) {
        StockDBAdapter db = new StockDBAdapter(app);
        Long item = db.insertStockItem("Peas", 1, db.insertStock("Freezer", serverId, 0L, "u"), null, null, null);
        // insertStockItem returns the local id. That id receives the server id and is also the id
        // the queued element carries.
        db.updateStockItemWithServerId(item, serverId);
        db.close();
        PersistentQueue<ServerUpdateQueueElement> queue = new PersistentQueue<>(app);
        queue.offer(element(FreezerUpdaterService.Action.UPDATE, item, email));
        return queue;
    }

    /**
     * Builds a queue entry with the fixed name Peas and amount 3. The tests vary only the action,
     * id and email.
     */
    private static ServerUpdateQueueElement element(FreezerUpdaterService.Action action, Long id, String email) {
        ServerUpdateQueueElement e = new ServerUpdateQueueElement();
        e.setAction(action);
        e.setId(id);
        e.setEmail(email);
        e.setName("Peas");
        e.setAmount(3L);
        return e;
    }
}
