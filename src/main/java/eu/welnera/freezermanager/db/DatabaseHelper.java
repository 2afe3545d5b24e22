/*
 * Creates and migrates the local SQLite database "stock.db" at schema version 8. It holds stocks,
 * stock items, groups, categories, history, shares and a queue of binary messages.
 * SQLiteOpenHelper calls onCreate for a new file, which builds every table in its current shape
 * and seeds one group named "Default". For an existing file with a lower version it calls
 * onUpgrade, which runs each migration step the old file has not reached yet, in ascending order.
 * The context is kept only so the step to version 7 can reset the default shared preferences.
 */
package eu.welnera.freezermanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    public static final String STOCK_TABLE = "stock";
    /**
     * The create statements describe the current schema, so they already contain the columns that
     * the alter statements below add to older files; a new install must never run those alters.
     */
    private static final String STOCK_TABLE_CREATE = "create table stock (stockId integer primary key, name text, versionId integer, categoryId integer, serverId integer, ownFreezer text, uuid text);";

    private static final String ADD_OWN_STOCK_SQL = "alter table stock add column ownFreezer text";
    private static final String ADD_UUID_STOCK_SQL = "alter table stock add column uuid text";

    public static final String STOCK_ITEM_TABLE = "stockItem";
    private static final String STOCK_ITEM_TABLE_CREATE = "create table stockItem (stockItemId integer primary key, stockId integer, groupId integer, name text, amount integer, serverId integer, versionId integer, frozenDate integer, categoryId integer, bestBefore integer);";

    public static final String QUEUE_TABLE = "queue";
    private static final String QUEUE_TABLE_CREATE = "create table queue(queueId integer primary key, status integer, type text, message blob);";

    public static final String GROUP_TABLE = "stockGroup";
    private static final String GROUP_TABLE_CREATE = "create table stockGroup (groupId integer primary key, name text);";

    public static final String CATEGORY_TABLE = "category";
    private static final String CATEGORY_TABLE_CREATE = "create table category (categoryId integer primary key, stockId integer, name text, versionId integer, serverId integer, uuid text);";

    private static final String ADD_CATEGORY_TO_STOCK = "alter table stock add column categoryId integer";
    private static final String ADD_CATEGORY_TO_STOCK_ITEM = "alter table stockItem add column categoryId integer";
    private static final String ADD_UUID_CATEGORY_SQL = "alter table category add column uuid text";

    private static final String ADD_FROZEN_DATE_SQL = "alter table stockItem add column frozenDate integer;";
    private static final String ADD_BEST_BEFORE_TO_STOCK_ITEM = "alter table stockItem add column bestBefore integer;";

    public static final String HISTORY_TABLE = "history";
    private static final String HISTORY_TABLE_CREATE = "create table history (historyId integer primary key, name text, changedField text, oldValue text, newValue text, user text, action text, date textw);";

    public static final String SHARE_TABLE = "share";
    private static final String SHARE_TABLE_CREATE = "create table share (shareId integer primary key, email text, versionId integer, uuid text, serverId integer)";

    /**
     * Raising this makes the framework call onUpgrade on existing files, so each new schema change
     * needs both an updated create statement and a matching "oldVersion <" block.
     */
    private static final int DB_VERSION = 8;

    public DatabaseHelper(Context context) {
        super(context, "stock.db", null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(GROUP_TABLE_CREATE);
        db.execSQL(STOCK_TABLE_CREATE);
        db.execSQL(STOCK_ITEM_TABLE_CREATE);
        db.execSQL(QUEUE_TABLE_CREATE);
        db.execSQL(CATEGORY_TABLE_CREATE);
        db.execSQL(HISTORY_TABLE_CREATE);
        db.execSQL(SHARE_TABLE_CREATE);
        //create default group
        ContentValues columnsValues = new ContentValues();
        // groupId is an integer primary key, so on the empty new table this row gets id 1.
        columnsValues.put("name", "Default");
        db.insert(GROUP_TABLE, null, columnsValues);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Independent "<" checks rather than exact matches let a file several versions behind run
        // every step in turn; for example, oldVersion 3 runs steps 4, 5, 6, 7 and 8.
        if (oldVersion < 2) {
            db.execSQL(QUEUE_TABLE_CREATE);
        }
        if (oldVersion < 3) {
            db.execSQL(ADD_FROZEN_DATE_SQL);
        }
        if (oldVersion < 4) {
            // This uses the current create statement, which already has the uuid column; that is
            // why step 7 adds uuid to category only when oldVersion is at least 4.
            db.execSQL(CATEGORY_TABLE_CREATE);
            db.execSQL(ADD_CATEGORY_TO_STOCK_ITEM);
            db.execSQL(ADD_CATEGORY_TO_STOCK);
        }
        if (oldVersion < 5) {
            db.execSQL(HISTORY_TABLE_CREATE);
        }
        if (oldVersion < 6) {
            db.execSQL(ADD_BEST_BEFORE_TO_STOCK_ITEM);
        }
        if (oldVersion < 7) {
            // The stock create statement already has ownFreezer and uuid, so these alters must
            // stay inside upgrade steps only.
            db.execSQL(ADD_OWN_STOCK_SQL);
            db.execSQL(ADD_UUID_STOCK_SQL);
            // Below version 4 the category table was just created with its uuid column.
            if (oldVersion >= 4) {
                db.execSQL(ADD_UUID_CATEGORY_SQL);
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // clear() wipes every default preference, including stock_to_show and CATEGORY_ID used
            // by the fragments, before FORCE_REFRESH is set; commit writes synchronously, so the
            // flag is stored before the tables are emptied.
            prefsEditor.clear();
            prefsEditor.putBoolean("FORCE_REFRESH", true);
            prefsEditor.commit();

            // Items are removed before their stocks. The group table keeps its rows, and the share
            // table does not exist yet at this point.
            db.execSQL("delete from " + STOCK_ITEM_TABLE);
            db.execSQL("delete from " + STOCK_TABLE);
            db.execSQL("delete from " + CATEGORY_TABLE);
            db.execSQL("delete from " + HISTORY_TABLE);
            db.execSQL("delete from " + QUEUE_TABLE);
        }
        if (oldVersion < 8) {
            // New installs get this table from onCreate instead, so the two paths end at the same
            // schema.
            db.execSQL(SHARE_TABLE_CREATE);
        }
    }
}
