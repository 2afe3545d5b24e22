/*
 * Robolectric tests cover DatabaseHelper upgrades and StockDBAdapter's sync rules. upgradeFrom
 * writes an old-schema stock.db by hand, stamps an old version and plants sign-in preferences.
 * Opening DatabaseHelper must then bring the file to version 8 with every table empty and only
 * FORCE_REFRESH left in the preferences, after which the adapter must work on the new schema. The
 * other test checks default-stock selection, category filtering, and when a server item with a
 * known id is replaced based on its version.
 */
package eu.welnera.freezermanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.TestSupport;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.misc.Constants;
import eu.welnera.freezermanager.shared.service.response.CategoryV2;
import eu.welnera.freezermanager.shared.service.response.StockItemV4;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * This group table exists in both old schemas; upgradeFrom fills it before the stock rows.
     */
    private static final String GROUP = "create table stockGroup (groupId integer primary key, name text)";
    private final Application app = TestSupport.app();

    @Test
    public void upgradeFromVersion6ClearsDataAndPreferences() {
        // Version 6 already has category, history and queue tables, and one queue row is added so
        // that clearing the queue is checked too.
        upgradeFrom(6, GROUP,
                "create table stock (stockId integer primary key, name text, versionId integer, categoryId integer, serverId integer)",
                "create table stockItem (stockItemId integer primary key, stockId integer, groupId integer, name text, amount integer, serverId integer, versionId integer, frozenDate integer, categoryId integer, bestBefore integer)",
                "create table queue(queueId integer primary key, status integer, type text, message blob)",
                "create table category (categoryId integer primary key, stockId integer, name text, versionId integer, serverId integer)",
                "create table history (historyId integer primary key, name text, changedField text, oldValue text, newValue text, user text, action text, date text)",
                "insert into queue (type) values ('x')");
    }

    @Test
    public void upgradeFromVersion1ReachesVersion8() {
        // Version 1 has no category, history, queue or share table, so the count queries after
        // upgrade only succeed if the upgrade creates them.
        upgradeFrom(1, GROUP,
                "create table stock (stockId integer primary key, name text, versionId integer, serverId integer)",
                "create table stockItem (stockItemId integer primary key, stockId integer, groupId integer, name text, amount integer, serverId integer, versionId integer)");
    }

    private void upgradeFrom(int version, String... sql) {
        // Opens the same database file the helper uses, so the helper finds an existing file at
        // the planted version.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("stock.db"), null);
        for (String s : sql) {
            old.execSQL(s);
        }
        old.execSQL("insert into stockGroup (name) values ('Default')");
        old.execSQL("insert into stock (name, serverId) values ('Old', 1)");
        old.execSQL("insert into stockItem (stockId, groupId, name, amount) values (1, 1, 'Old peas', 1)");
        old.setVersion(version);
        old.close();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString(Constants.EMAIL, "old@example.org").putBoolean(Constants.SIGNIN_OK, true).commit();

        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(8, db.getVersion());
        for (String table : new String[] { "stock", "stockItem", "category", "history", "queue", "share" }) {
            Cursor c = db.rawQuery("select count(*) from " + table, null);
            c.moveToNext();
            assertEquals(table, 0, c.getInt(0));
            c.close();
        }
        db.close();
        // Neither planted preference survives; the only key left is FORCE_REFRESH, set to true.
        assertEquals(1, prefs.getAll().size());
        assertTrue(prefs.getBoolean(Constants.FORCE_REFRESH, false));

        StockDBAdapter adapter = new StockDBAdapter(app);
        Long stockId = adapter.insertOrUpdateStock("New", 2L, 0L, true, "u2");
        adapter.insertOrUpdateCategory(stockId, category(5L));
        // The category is looked up by its server id 5 to get the local id the item must
        // reference.
        Long item = adapter.insertStockItem("Peas", 2, stockId, new Date(), adapter.getCategoryIdByServerId(5L), new Date());
        assertNotNull(adapter.getStockItem(item).getBestBefore());
        assertEquals(1, adapter.getOwnStockList().size());
        adapter.close();
    }

    @Test
    public void syncRulesOfTheStockTables() {
        StockDBAdapter db = new StockDBAdapter(app);
        assertEquals(-1, db.getDefaultStock());
        db.insertOrUpdateStock("Shared", 10L, 0L, false, "u10");
        StockDO local = new StockDO();
        local.setName("Local");
        db.insertStock(local);
        // Neither a stock inserted with false as its fourth argument nor a plain local stock
        // counts as the default, so the result stays -1.
        assertEquals(-1, db.getDefaultStock());
        Long other = db.insertOrUpdateStock("Second", 30L, 0L, true, "u30");
        Long stockId = db.insertOrUpdateStock("First", 20L, 0L, true, "u20");
        // Second was inserted before First, yet First's id is expected as the default.
        assertEquals(stockId.longValue(), db.getDefaultStock());

        db.insertOrUpdateCategory(stockId, category(7L));
        Long fish = db.getCategoryIdByServerId(7L);
        db.insertStockItem("Cod", 1, stockId, null, fish, null);
        db.insertStockItem("Peas", 1, stockId, null, null, null);
        // fetchStock lists all items, fetchStockNoCategory only those with no category, and the
        // overload taking a category id only that category's items.
        assertEquals(List.of("Cod", "Peas"), names(db.fetchStock(stockId, Constants.OrderByField.Name, false)));
        assertEquals(List.of("Peas"), names(db.fetchStockNoCategory(stockId, Constants.OrderByField.Name, false)));
        assertEquals(List.of("Cod"), names(db.fetchStock(stockId, fish, Constants.OrderByField.Name, false)));

        // All items share server id 50, so they target one row. Version 4 after version 5 is
        // ignored, an equal version 5 replaces the name, and version 6 replaces it again.
        db.insertOrUpdateStockItem(other, item(5L, "A"));
        db.insertOrUpdateStockItem(other, item(4L, "older"));
        assertEquals(List.of("A"), names(db.fetchStock(other, Constants.OrderByField.Name, false)));
        db.insertOrUpdateStockItem(other, item(5L, "same"));
        assertEquals(List.of("same"), names(db.fetchStock(other, Constants.OrderByField.Name, false)));
        db.insertOrUpdateStockItem(other, item(6L, "newer"));
        assertEquals(List.of("newer"), names(db.fetchStock(other, Constants.OrderByField.Name, false)));
        db.close();
    }

    private static CategoryV2 category(Long serverId) {
        CategoryV2 c = new CategoryV2();
        c.setCategoryId(serverId);
        c.setName("Fish");
        c.setVersionId(0L);
        return c;
    }

    /**
     * The fixed server id 50 makes every item built here the same server item; only the version
     * and name vary.
     */
    private static StockItemV4 item(Long version, String name) {
        StockItemV4 i = new StockItemV4();
        i.setStockItemId(50L);
        i.setVersionId(version);
        i.setName(name);
        i.setAmount(1L);
        return i;
    }

    /**
     * Collects the name column of every row and closes the cursor.
     */
    private static List<String> names(Cursor c) {
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }
}
