/*
 * Robolectric tests cover boot-time alarm scheduling and DBUpdater.updateDB, which copies a server
 * stock response into the local tables. The DBUpdater tests create server data through
 * NetworkServiceBean for a freshly signed-in account and fetch it with getStock. They pass that
 * response to updateDB on a StockDBAdapter, then read the local rows back. Running updateDB again
 * after a server change checks that removals are mirrored as well.
 */
package eu.welnera.freezermanager.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.TestSupport;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.shared.service.response.StockV3;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    private final Application app = TestSupport.app();
    private final NetworkServiceBean nsb = new NetworkServiceBean();

    @Test
    public void bootSetsTheNextSyncAlarmHoursAhead() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync_frequency", "5").commit();
        long before = System.currentTimeMillis();
        // Idling the main looper delivers the boot broadcast; the alarm must then fall 5 hours
        // after some moment between before and after.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long after = System.currentTimeMillis();

        TestSupport.assertSyncAlarm(before, after, 5);
    }

    @Test
    public void updateDBMirrorsTheServersStock() throws Exception {
        String email = TestSupport.signIn();
        StockV3 freezer = nsb.getStock(app, email).getStock().get(0);
        CategoryDO fish = new CategoryDO("Fish", null, "cat-" + System.nanoTime());
        fish.setStockId(freezer.getStockId());
        Long categoryServerId = nsb.insertCategory(app, email, fish);
        // The frozen date is 86_400_000 ms after the epoch, and the local column is expected to
        // hold 86_400, the same instant in seconds.
        Long itemServerId = nsb.insertStockItem(app, email, freezer.getStockId(), "Peas", 4L, new Date(86_400_000L),
                categoryServerId, null);
        nsb.addShare(app, email, "friend@example.org", "share-uuid");

        StockDBAdapter db = new StockDBAdapter(app);
        DBUpdater.updateDB(db, nsb.getStock(app, email));

        List<StockDO> own = db.getOwnStockList();
        assertEquals(1, own.size());
        assertEquals(freezer.getStockId(), own.get(0).getServerId());
        Long stockId = own.get(0).getStockId();
        CategoryDO category = db.getCategories(stockId).get(0);
        assertEquals("Fish", category.getName());
        Cursor c = db.fetchStock(stockId, Constants.OrderByField.Name, false);
        assertTrue(c.moveToNext());
        assertEquals("Peas", c.getString(c.getColumnIndex("name")));
        assertEquals(4, c.getLong(c.getColumnIndex("amount")));
        assertEquals(86_400L, c.getLong(c.getColumnIndex("stockItemFrozenDate")));
        // The item's category column must hold the local category id, not the server id that
        // insertCategory returned.
        assertEquals(category.getCategoryId().longValue(), c.getLong(c.getColumnIndex("stock_item_category_id")));
        c.close();
        assertEquals("friend@example.org", db.getShares().get(0).getEmail());

        nsb.deleteStockItem(app, email, freezer.getStockId(), itemServerId);
        // After the server deletes the item, a second updateDB removes the local item but keeps
        // the category.
        DBUpdater.updateDB(db, nsb.getStock(app, email));

        c = db.fetchStock(stockId, Constants.OrderByField.Name, false);
        assertFalse(c.moveToNext());
        c.close();
        assertEquals(1, db.getCategories(stockId).size());
        db.close();
    }

    @Test
    public void updateDBKeepsTheBestBeforeDateFromTheServer() throws Exception {
        String email = TestSupport.signIn();
        StockV3 freezer = nsb.getStock(app, email).getStock().get(0);
        // A best-before of 172_800_000 ms is expected locally as 172_800 seconds, read from the
        // default stock.
        nsb.insertStockItem(app, email, freezer.getStockId(), "Peas", 1L, null, null, new Date(172_800_000L));

        StockDBAdapter db = new StockDBAdapter(app);
        DBUpdater.updateDB(db, nsb.getStock(app, email));

        Cursor c = db.fetchStock(db.getDefaultStock(), Constants.OrderByField.Name, false);
        assertTrue(c.moveToNext());
        assertEquals(172_800L, c.getLong(c.getColumnIndex("bestBefore")));
        c.close();
        db.close();
    }
}
