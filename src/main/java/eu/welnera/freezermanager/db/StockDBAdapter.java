/*
 * Wraps one writable SQLite database of freezers (the stock table), their items, categories,
 * history and shares, and turns rows into domain or service-response objects. The constructor
 * opens the database once, and every method then works through the shared db handle. Any Cursor a
 * method returns belongs to the caller, who must close it. Local edits insert rows without a
 * serverId and attach one later through the update...WithServerId methods. Sync methods match
 * incoming server data by serverId or uuid, overwrite only when the stored versionId is not newer,
 * and prune rows whose serverId the server no longer lists; dates are kept as whole seconds since
 * the epoch.
 */
package eu.welnera.freezermanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.domain.HistoryDO;
import eu.welnera.freezermanager.domain.ShareDO;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.misc.Constants;
import eu.welnera.freezermanager.shared.service.response.CategoryV2;
import eu.welnera.freezermanager.shared.service.response.Share;
import eu.welnera.freezermanager.shared.service.response.StockItem;
import eu.welnera.freezermanager.shared.service.response.StockItemV4;
import eu.welnera.freezermanager.shared.service.response.StockV3;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockDBAdapter {

	private DatabaseHelper dbHelper;
	/**
	 * Set by open() and used by every query and write; open() creates the helper and handle only
	 * while this is still null.
	 */
	private SQLiteDatabase db;
	private Context context;

	public StockDBAdapter(Context ctx) {
		// The context must be stored before open(), which builds the DatabaseHelper from it.
		this.context = ctx;
		open();
	}

	@Deprecated
	public StockDBAdapter open() throws SQLException {
		// Repeated calls reuse the handle already obtained instead of creating a second helper.
		if (db == null) {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
		}
		return this;
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Returns the caller-owned cursor of all items in one local stock, each joined to its category
	 * name. The left outer join keeps items whose categoryId is NULL, which then show a NULL
	 * stock_item_category.
	 */
	public Cursor fetchStock(Long stockId, Constants.OrderByField orderByField,
			boolean descending) throws SQLException {

		Log.d("Fetching stock", "Fetching stock for stockId: " + stockId);

		String orderByFieldName = getOrderField(orderByField);
		String asc = descending ? "desc" : "asc";

		// The order column comes only from the three fixed names in getOrderField, so the string
		// concatenation can only produce those. For example, Name with descending=true gives
		// "order by name desc, frozenDate".
		String orderField = orderByFieldName + " " + asc;
		// stockItemId is aliased to _id because Android's CursorAdapter requires a column with
		// that name; frozenDate is the tie-breaker, so equal names or dates are listed oldest
		// frozen first.
		String sql = "select stockItemId as _id, s.name as name, s.amount, s.frozenDate as stockItemFrozenDate, c.name as stock_item_category, s.categoryId as stock_item_category_id, bestBefore from stockItem s left outer join category c on s.categoryId = c.categoryId where s.stockId = ? order by "
				+ orderField + ", frozenDate";

		return db.rawQuery(sql, new String[] { stockId.toString() });
	}

	/**
	 * Maps the sort enum to a stockItem column name. A null argument throws NullPointerException
	 * from the switch, and any enum value without a case reaches the RuntimeException.
	 */
	private String getOrderField(Constants.OrderByField orderByField) {
		String orderField;
		switch (orderByField) {
		case Name:
			orderField = "name";
			break;
		case BestBefore:
			orderField = "bestBefore";
			break;
		case FrozenDate:
			orderField = "frozenDate";
			break;
		default:
			throw new RuntimeException("Invalid enum value");
		}
		return orderField;
	}

	/**
	 * Same columns and ordering as fetchStock, but only items with no category, matched with "is
	 * null" because "= NULL" never matches in SQL.
	 */
	public Cursor fetchStockNoCategory(Long stockId, Constants.OrderByField orderByField,
			boolean descending) throws SQLException {

		String orderByFieldName = getOrderField(orderByField);
		String asc = descending ? "desc" : "asc";

		String orderField = orderByFieldName + " " + asc;

		String sql = "select stockItemId as _id, s.name as name, s.amount, s.frozenDate as stockItemFrozenDate, c.name as stock_item_category, s.categoryId as stock_item_category_id, bestBefore from stockItem s left outer join category c on s.categoryId = c.categoryId where s.stockId = ? and s.categoryId is null order by "
				+ orderField + " , frozenDate";
		return db.rawQuery(sql, new String[] { stockId.toString() });
	}

	/**
	 * Same as fetchStock, narrowed to a single local categoryId, bound as the second argument.
	 */
	public Cursor fetchStock(Long stockId, Long category,
			Constants.OrderByField orderByField, boolean descending) throws SQLException {

		String orderByFieldName = getOrderField(orderByField);
		String asc = descending ? "desc" : "asc";

		String orderField = orderByFieldName + " " + asc;
		String sql = "select stockItemId as _id, s.name as name, s.amount, s.frozenDate as stockItemFrozenDate, c.name as stock_item_category, s.categoryId as stock_item_category_id, bestBefore from stockItem s left outer join category c on s.categoryId = c.categoryId where s.stockId = ? and s.categoryId = ? order by "
				+ orderField + " , frozenDate";

		return db.rawQuery(sql,
				new String[] { stockId.toString(),
						category == null ? null : category.toString() });
	}

	/**
	 * Lists every stock, own or shared, ordered by local stockId, with only name and id filled.
	 */
	public List<StockDO> getStockList() {

		Cursor c = db.query("stock", new String[] { "name", "stockId" }, null,
				null, null, null, "stockId");

		List<StockDO> stockList = new ArrayList<StockDO>();
		while (c.moveToNext()) {
			StockDO stockDo = new StockDO();
			stockDo.setName(c.getString(0));
			stockDo.setStockId(c.getLong(1));
			stockList.add(stockDo);
		}
		c.close();

		return stockList;
	}

	/**
	 * Lists only stocks flagged ownFreezer = 'Y', sorted by name, and also fills serverId.
	 */
	public List<StockDO> getOwnStockList() {

		Cursor c = db.query("stock", new String[] { "name", "stockId",
				"serverId" }, "ownFreezer = ?", new String[] { "Y" }, null,
				null, "name");

		List<StockDO> stockList = new ArrayList<StockDO>();
		while (c.moveToNext()) {
			StockDO stockDo = new StockDO();
			stockDo.setName(c.getString(0));
			stockDo.setStockId(c.getLong(1));
			stockDo.setServerId(c.getLong(2));
			stockList.add(stockDo);
		}
		c.close();

		return stockList;
	}

	/**
	 * Shared body of the two public update methods. It reads the row first and returns 0 without
	 * writing when the item does not exist; otherwise it returns the number of rows db.update
	 * changed. Every date is stored as seconds, so milliseconds are dropped: 1,500 ms is stored as
	 * 1 and read back by getStockItem as 1,000 ms.
	 */
	private int updateStockItemImpl(Long stockItemId, Long amount,
			String name, Date frozenDate, boolean updateVersionId,
			Long categoryId, Date bestBefore) {
		StockItem stockItem = getStockItem(stockItemId);

		int update = 0;
		if (stockItem != null) {
			ContentValues values = new ContentValues();
			values.put("amount", amount);
			values.put("name", name);
			values.put("frozenDate", frozenDate == null ? null : frozenDate
					.getTime() / 1000);

			values.put("bestBefore",
					bestBefore == null ? null : bestBefore.getTime() / 1000);
			// Null is written explicitly, so clearing the category in the UI removes it from the
			// row.
			if (categoryId == null) {
				values.putNull("categoryId");
			} else {
				values.put("categoryId", categoryId);
			}
			// The new version is one above the stored one: a stored 3 becomes 4. If the read item
			// has no version, the new value is 1.
			Long versionId = 1L;
			if (stockItem.getVersionId() != null) {
				versionId = stockItem.getVersionId() + 1;
			}

			// When false, versionId is left out of the values, so the stored version is kept.
			if (updateVersionId) {
				values.put("versionId", versionId);
			}

			update = db.update("stockItem", values, "stockItemId = "
					+ stockItemId, null);
		}
		return update;
	}

	/**
	 * Local edit path: bumps versionId so the row counts as changed relative to the server copy.
	 */
	public int updateStockItem(Long stockItemId, Long amount, String name,
			Date frozenDate, Long categoryId, Date bestBefore) {
		return updateStockItemImpl(stockItemId, amount, name, frozenDate, true,
				categoryId, bestBefore);
	}

	/**
	 * Writes the same fields but keeps the stored versionId, for changes that should not count as
	 * a new version.
	 */
	public int updateStockItemWithoutVersionId(Long stockItemId, Long amount,
			String name, Date frozenDate, Long categoryId, Date bestBefore) {
		return updateStockItemImpl(stockItemId, amount, name, frozenDate, false,
				categoryId, bestBefore);
	}

	/**
	 * Creates a local item with versionId 0 and no serverId, and returns the new rowid, or -1 if
	 * the insert fails.
	 */
	public Long insertStockItem(String name, long amount, Long stockId,
			Date frozenDate, Long categoryId, Date bestBefore) {

		// The first row the stockGroup query returns supplies groupId; at least one stockGroup row
		// is needed, since getLong on an empty cursor throws.
		Cursor groupCursor = db.query("stockGroup",
				new String[] { "groupId" }, null, null, null, null, null);
		groupCursor.moveToNext();
		Long groupId = groupCursor.getLong(0);
		groupCursor.close();

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("amount", amount);
		values.put("versionId", 0);
		values.put("groupId", groupId);
		values.put("stockId", stockId);
		if (categoryId == null) {
			values.putNull("categoryId");
		} else {
			values.put("categoryId", categoryId);
		}
		// Absent dates are left out, so the columns keep whatever the table defines as their
		// default.
		if (frozenDate != null) {
			values.put("frozenDate", frozenDate.getTime() / 1000);
		}
		if (bestBefore != null) {
			values.put("bestBefore", bestBefore.getTime() / 1000);
		}

		return db.insert("stockItem", null, values);
	}

	/**
	 * Deletes by local id only; the item's serverId and any server copy are not touched here.
	 */
	public void deleteItem(Long stockItemId) {
		db.delete("stockItem", "stockItemId = " + stockItemId, null);
	}

	/**
	 * Creates a freezer made on this device: marked ownFreezer 'Y', versionId 0, and no serverId
	 * until updateStockWithServerId sets one.
	 */
	public Long insertStock(StockDO stockDo) {
		ContentValues values = new ContentValues();
		values.put("name", stockDo.getName());
		values.put("uuid", stockDo.getUuid());
		values.put("versionId", 0);
		values.put("ownFreezer", "Y");

		return db.insert("stock", null, values);
	}

	/**
	 * Inserts a stock known from the server with its serverId and version; ownFreezer is not set,
	 * so the column keeps its table default.
	 */
	public Long insertStock(String name, Long serverId, Long versionId,
			String uuid) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("serverId", serverId);
		values.put("versionId", versionId);
		values.put("uuid", uuid);

		return db.insert("stock", null, values);
	}

	/**
	 * Links a locally created item to the id the server assigned, so later syncs match it by
	 * serverId.
	 */
	public void updateStockItemWithServerId(Long stockItemId, Long serverId) {
		ContentValues values = new ContentValues();
		values.put("serverId", serverId);
		db.update("stockItem", values, "stockItemId = ?",
				new String[] { String.valueOf(stockItemId) });
	}

	/**
	 * Returns a caller-owned cursor of the item's serverId, its stock's serverId and the item's
	 * versionId, found through the item's local id. It is empty if the item or its stock is
	 * missing.
	 */
	public Cursor getStockIdAndVersionId(Long stockItemId) {
		return db
				.rawQuery(
						"select si.serverId as itemServerId, s.serverId as serverId, si.versionId from stockItem si, stock s where s.stockId = si.stockId and si.stockItemId = ?",
						new String[] { String.valueOf(stockItemId) });
	}

	/**
	 * Picks the own freezer with the smallest serverId and returns its local stockId, or -1 if
	 * none matches. min() ignores NULL, so own stocks not yet on the server are never chosen.
	 */
	public long getDefaultStock() {
		Cursor c = db
				.rawQuery(
						"select stockId from stock where serverId = (select min(serverId) from stock where ownFreezer = ?)",
						new String[] { "Y" });

		long defaultStock;
		if (c.moveToNext()) {
			defaultStock = c.getLong(0);
		} else {
			defaultStock = -1;
		}
		c.close();
		return defaultStock;
	}

	private StockDO getStockByUuid(String uuid) {
		Cursor c = db
				.query("stock", new String[] { "name", "versionId", "stockId",
						"serverId", "uuid" }, "uuid = ?",
						new String[] { uuid }, null, null, null);

		// The finally block closes the cursor on both the early null return and the normal return.
		try {
			if (!c.moveToNext()) {
				return null;
			}

			StockDO sdo = new StockDO();
			int column = 0;
			sdo.setName(c.getString(column++));
			sdo.setVersionId(c.getLong(column++));
			sdo.setStockId(c.getLong(column++));
			sdo.setServerId(c.getLong(column++));
			sdo.setUuid(c.getString(column++));

			return sdo;
		} finally {
			c.close();
		}
	}

	/**
	 * Stock sync, keyed by uuid. An unknown uuid inserts a full row. A known one has its name,
	 * version and ownFreezer overwritten without a version check, while its serverId stays as
	 * stored. Returns the local stockId either way. ownFreezer is unboxed, so a null value throws
	 * NullPointerException.
	 */
	public Long insertOrUpdateStock(String name, Long serverId, Long versionId,
			Boolean ownFreezer, String uuid) {

		Long result;

		StockDO s = getStockByUuid(uuid);
		if (s == null) {
			ContentValues values = new ContentValues();
			values.put("serverId", serverId);
			values.put("name", name);
			values.put("versionId", versionId);
			values.put("ownFreezer", ownFreezer ? "Y" : "N");
			values.put("uuid", uuid);
			result = db.insert("stock", null, values);
		} else {
			ContentValues values = new ContentValues();
			values.put("versionId", versionId);
			values.put("name", name);
			values.put("ownFreezer", ownFreezer ? "Y" : "N");
			db.update("stock", values, "stockId = ?",
					new String[] { s.getStockId().toString() });
			result = s.getStockId();
		}

		return result;

	}

	/**
	 * Item sync, keyed by the item's server id. An existing row is overwritten only when its
	 * stored versionId is lower than or equal to the incoming one: stored 5 against incoming 4 is
	 * skipped, while 4 against 4 is rewritten. The server's category id is mapped to the local
	 * categoryId, so categories must be synced first; otherwise the lookup returns null and the
	 * item is stored without a category.
	 */
	public void insertOrUpdateStockItem(Long stockId, StockItemV4 stockItem) {

		Cursor c = db.query("stockItem", new String[] { "stockItemId",
				"versionId" }, "serverId = ?",
				new String[] { stockItem.getStockItemId().toString() }, null,
				null, null);
		if (c.moveToNext()) {
			if (c.getLong(1) <= stockItem.getVersionId()) {
				ContentValues values = new ContentValues();
				values.put("name", stockItem.getName());
				values.put("amount", stockItem.getAmount());
				values.put("versionId", stockItem.getVersionId());
				values.put("stockId", stockId);
				Long categoryId = null;
				if (stockItem.getCategory() != null) {
					categoryId = getCategoryIdByServerId(stockItem
							.getCategory().getCategoryId());
				}
				if (categoryId != null) {
					values.put("categoryId", categoryId);
				} else {
					values.putNull("categoryId");
				}

				// A missing frozen or best-before date is stored as NULL on update, as the category
				// is, and left unset on insert.
				if (stockItem.getFrozenDate() != null) {
					values.put("frozenDate", stockItem.getFrozenDate()
							.getTime() / 1000);
				} else {
					values.putNull("frozenDate");
				}
				if (stockItem.getBestBefore() != null) {
					values.put("bestBefore", stockItem.getBestBefore().getTime() / 1000);
				} else {
					values.putNull("bestBefore");
				}

				db.update("stockItem", values, "stockItemId = ?",
						new String[] { c.getString(0) });
			}
		} else {
			// New server item: serverId holds the server's stockItemId, while stockItemId itself
			// is the local rowid SQLite assigns.
			ContentValues values = new ContentValues();
			values.put("serverId", stockItem.getStockItemId());

			values.put("stockId", stockId);
			values.put("versionId", stockItem.getVersionId());
			values.put("amount", stockItem.getAmount());
			values.put("name", stockItem.getName());

			Long categoryId = null;
			if (stockItem.getCategory() != null) {
				categoryId = getCategoryIdByServerId(stockItem.getCategory()
						.getCategoryId());
			}

			if (categoryId != null) {
				values.put("categoryId", categoryId);
			} else {
				values.putNull("categoryId");
			}

			if (stockItem.getFrozenDate() != null) {
				values.put("frozenDate",
						stockItem.getFrozenDate().getTime() / 1000);
			}
			if (stockItem.getBestBefore() != null) {
				values.put("bestBefore", stockItem.getBestBefore().getTime() / 1000);
			}
			db.insert("stockItem", null, values);
		}
		// Closed on every path, including the version-skip case where nothing is written.
		c.close();
	}

	/**
	 * Maps a server category id to the local categoryId. Null or 0 returns null without querying,
	 * and so does an unknown id; if several rows share the serverId, the first row returned wins.
	 */
	public Long getCategoryIdByServerId(Long serverId) {

		Long result = null;

		if (serverId != null && serverId != 0) {
			Cursor c = db.query("category", new String[] { "categoryId" },
					"serverId = ?", new String[] { serverId.toString() }, null,
					null, null);
			if (c.moveToNext()) {
				result = c.getLong(0);
			}

			c.close();
		}

		return result;
	}

	/**
	 * Category sync, keyed by serverId together with the local stockId, so the same server
	 * category under another stock is a separate row. As with items, an update happens only when
	 * the stored version is not newer.
	 */
	public void insertOrUpdateCategory(Long stockId, CategoryV2 category) {
		Cursor c = db.query("category", new String[] { "categoryId",
				"versionId" }, "serverId = ? and stockId = ?",
				new String[] { category.getCategoryId().toString(),
						stockId.toString() }, null, null, null);

		if (c.moveToNext()) {
			if (c.getLong(1) <= category.getVersionId()) {
				ContentValues values = new ContentValues();
				values.put("name", category.getName());
				values.put("versionId", category.getVersionId());
				values.put("stockId", stockId);
				values.put("uuid", category.getUuid());
				db.update("category", values, "categoryId = ?",
						new String[] { c.getString(0) });
			}
		} else {
			ContentValues values = new ContentValues();
			values.put("serverId", category.getCategoryId());
			values.put("stockId", stockId);
			values.put("versionId", category.getVersionId());
			values.put("name", category.getName());
			values.put("uuid", category.getUuid());
			db.insert("category", null, values);
		}

		c.close();
	}
	
	/**
	 * Deletes every item whose serverId is not among the given server item ids. With ids 7 and 9,
	 * the clause is "serverId not in (?,?)" bound to "7" and "9". Rows whose serverId is NULL
	 * evaluate to unknown there and are kept, so local items not yet uploaded survive.
	 */
	private void deleteStockItem(StockItem[] stockItem) {
		String parameters = "";
		String values[] = new String[stockItem.length];
		for (int i = 0; i < stockItem.length; i++) {
			values[i] = stockItem[i].getStockItemId().toString();
			if (i == 0) {
				parameters = parameters + "?";
			} else {
				parameters = parameters + ",?";
			}
		}

		int deletedStockItems = db.delete("stockItem", "serverId not in ("
				+ parameters + ")", values);

		Log.d(getClass().getCanonicalName(), "Number of stockItems in stock deleted: "
				+ deletedStockItems);
	}

	/**
	 * Same pruning as deleteStockItem, applied to the category table by server category id.
	 */
	private void deleteCategory(CategoryV2[] category) {
		String parameters = "";
		String values[] = new String[category.length];
		for (int i = 0; i < category.length; i++) {
			values[i] = category[i].getCategoryId().toString();
			if (i == 0) {
				parameters = parameters + "?";
			} else {
				parameters = parameters + ",?";
			}
		}

		int deletedCategories = db.delete("category", "serverId not in ("
				+ parameters + ")", values);
		Log.d(getClass().getCanonicalName(), "Number of categories deleted: " + deletedCategories);
	}
 
	/**
	 * Full-sync cleanup from the server's stock list: first items, then categories absent from any
	 * listed stock, then categories and items of local stocks whose serverId is not listed, and
	 * last the stocks themselves. getStockId() values are used as server ids, compared against
	 * stock.serverId.
	 */
	public  void deleteStockAndStockItemAndCategoryNotInParameters(
			List<StockV3> stockList) {

		List<StockItem> stockItemList = new ArrayList<StockItem>();
		for (int i = 0; i < stockList.size(); i++) {
			StockV3 stock = stockList.get(i);
			for (int j = 0; j < stock.getStockItem().size(); j++) {
				StockItemV4 stockItem = stock.getStockItem().get(j);
				stockItemList.add(stockItem);
			}
		}
		
		deleteStockItem(stockItemList.toArray(new StockItem[0]));
		
		List<CategoryV2> categoryList = new ArrayList<CategoryV2>();
		for (int i = 0; i < stockList.size(); i++) {
			StockV3 stock = stockList.get(i);
			for (int j = 0; j < stock.getCategory().size(); j++) {
				CategoryV2 category = stock.getCategory().get(j);
				categoryList.add(category);
			}
		}
		
		deleteCategory(categoryList.toArray(new CategoryV2[0]));
		
		// One placeholder per stock, reused with the same values array for all three deletes
		// below.
		String parameters = "";
		String values[] = new String[stockList.size()];
		for (int i = 0; i < stockList.size(); i++) {
			values[i] = stockList.get(i).getStockId().toString();
			if (i == 0) {
				parameters = parameters + "?";
			} else {
				parameters = parameters + ",?";
			}
		}

		int deletedCategories = db.delete("category",
				"stockId not in (select stockId from stock where serverId in ("
						+ parameters + "))", values);
		Log.d(getClass().getCanonicalName(), "Number of categories deleted: " + deletedCategories);
		int deletedStockItems = db.delete("stockItem",
				"stockId not in (select stockId from stock where serverId in ("
						+ parameters + "))", values);
		Log.d(getClass().getCanonicalName(), "Number of stockItems deleted: " + deletedStockItems);
		int deletedStocks = db.delete("stock", "serverId not in (" + parameters
				+ ")", values);
		Log.d(getClass().getCanonicalName(), "Number of stocks deleted: " + deletedStocks);
	}

	/**
	 * Begins a transaction. Callers must pair it with commitTransaction, calling setSuccessful
	 * first.
	 */
	@Deprecated
	public void startTransaction() {
		db.beginTransaction();
	}

	/**
	 * Despite the name, this calls endTransaction, which commits only if setSuccessful ran since
	 * the matching start; otherwise every change in it is rolled back.
	 */
	@Deprecated
	public void commitTransaction() {
		db.endTransaction();
	}

	@Deprecated
	public void setSuccessful() {
		db.setTransactionSuccessful();
	}

	/**
	 * Clears the rows of six tables but keeps the schema. stockGroup is not cleared, so
	 * insertStockItem still finds its group row afterwards.
	 */
	public void emptyDatabase() {
		db.execSQL("delete from stockItem");
		db.execSQL("delete from stock");
		db.execSQL("delete from category");
		db.execSQL("delete from history");
		db.execSQL("delete from queue");
		db.execSQL("delete from share");
	}

	/**
	 * Loads one item by local id, or returns null if there is none. Dates are stored in seconds
	 * and multiplied back by 1000; a stored value of 0 or less leaves the date unset. categoryId
	 * is set only when the column is not NULL, which isNull detects.
	 */
	public StockItemV4 getStockItem(Long stockItemId) {
		Cursor c = db
				.query("stockItem",
						new String[] { "stockItemId", "amount", "versionId",
								"name", "frozenDate", "bestBefore",
								"categoryId" }, "stockItemId = ?",
						new String[] { stockItemId.toString() }, null,
						null, null);

		StockItemV4 s = null;
		if (c.moveToNext()) {
			s = new StockItemV4();
			int column = 0;
			s.setStockItemId(c.getLong(column++));
			s.setAmount(c.getLong(column++));
			s.setVersionId(c.getLong(column++));
			s.setName(c.getString(column++));
			Long frozenDate = c.getLong(column++);
			if (frozenDate != null && frozenDate > 0) {
				s.setFrozenDate(new Date(frozenDate * 1000));
			}
			Long bestBefore = c.getLong(column++);
			if (bestBefore != null && bestBefore > 0) {
				s.setBestBefore(new Date(bestBefore * 1000));
			}
			if (!c.isNull(column)) {
				s.setCategoryId(c.getLong(column));
			}
		}
		c.close();
		return s;
	}

	/**
	 * Returns the local stockId for a uuid, inserting the stock with versionId 0 when it is
	 * unknown. Each branch closes the cursor before returning.
	 */
	public Long getOrInsertStockId(String uuid, String name, Long serverId) {
		Cursor c = db.rawQuery("select stockId from stock where uuid = ?",
				new String[] { uuid });
		if (c.moveToNext()) {
			Long stockId = c.getLong(0);
			c.close();
			return stockId;
		} else {
			c.close();
			return insertStock(name, serverId, 0L, uuid);
		}
	}

	/**
	 * Returns null when no stock has this id; a null stockId is bound as the text "null", which
	 * matches no row.
	 */
	public StockDO getStockByStockId(Long stockId) {
		Cursor c = db.rawQuery(
				"select name, stockId, serverId, uuid from stock where stockId = ?",
				new String[] { "" + stockId });

		StockDO sdo=null;
		if (c.moveToNext()) {
			sdo = new StockDO();
			sdo.setName(c.getString(0));
			sdo.setStockId(c.getLong(1));
			sdo.setServerId(c.getLong(2));
			sdo.setUuid(c.getString(3));
		}
		c.close();

		return sdo;
	}

	/**
	 * Sets the item's version to an explicit value, as opposed to the increment done in
	 * updateStockItemImpl.
	 */
	public void updateStockItemVersion(Long stockItemId, Long versionId) {
		ContentValues values = new ContentValues();
		values.put("versionId", versionId);

		db.update("stockItem", values, "stockItemId = ?",
				new String[] { stockItemId.toString() });
	}

	/**
	 * Builds CategoryDO objects from getCategoriesCursor's columns in order (name, _id, uuid),
	 * sorted by name.
	 */
	public List<CategoryDO> getCategories(Long stockId) {

		Cursor c = getCategoriesCursor(stockId);
		List<CategoryDO> cat = new ArrayList<CategoryDO>();

		while (c.moveToNext()) {
			cat.add(new CategoryDO(c.getString(0), c.getLong(1), c.getString(2)));
		}
		c.close();

		return cat;
	}

	/**
	 * Links a locally created category to its server id.
	 */
	public void updateCategoryWithServerId(Long categoryId, Long serverId) {
		ContentValues values = new ContentValues();
		values.put("serverId", serverId);
		db.update("category", values, "categoryId = ?",
				new String[] { String.valueOf(categoryId) });
	}

	/**
	 * Links a locally created share to its server id.
	 */
	public void updateShareWithServerId(Long shareId, Long serverId) {
		ContentValues values = new ContentValues();
		values.put("serverId", serverId);
		db.update("share", values, "shareId = ?",
				new String[] { String.valueOf(shareId) });
	}

	/**
	 * Returns null when no row has this categoryId.
	 */
	public Long getCategoryServerId(Long categoryId) {
		Cursor c = db
				.rawQuery(
						"select  serverId from category where categoryId = ?",
						new String[] { "" + categoryId });
		Long serverId = null;
		if (c.moveToNext()) {
			serverId = c.getLong(0);
		}
		c.close();

		return serverId;
	}

	/**
	 * Clears the category reference on stock items before deleting the category row. A category
	 * that has no serverId yet keeps its row: its queued ADD_CATEGORY still reads it, and the next
	 * sync removes it once the server has deleted it.
	 */
	public void deleteCategory(Long categoryId) {
		// Item references are cleared first, so no item is left pointing at a removed category.
		db.execSQL(
				"update stockItem set categoryId = null where categoryId = ?",
				new String[] { categoryId.toString() });

		// Deletes by serverId, so every category row sharing that serverId goes, including those
		// under other stocks.
		db.delete("category",
				"serverId in (select serverId from category where categoryId = ?)",
				new String[] { categoryId.toString() });
	}

	/**
	 * Removes all history rows at once; there is no per-entry delete.
	 */
	public void deleteHistory() {
		db.execSQL("delete from history");
	}

	public Long insertHistory(HistoryDO historyDo) {
		ContentValues values = new ContentValues();

		values.put("name", historyDo.getName());
		values.put("changedField", historyDo.getChangedField());
		values.put("oldValue", historyDo.getOldValue());
		values.put("newValue", historyDo.getNewValue());
		values.put("date", historyDo.getDate());
		values.put("user", historyDo.getUser());
		values.put("action", historyDo.getAction());

		return db.insert("history", null, values);
	}

	/**
	 * Returns all history entries ordered by historyId. Columns are read by position, so this
	 * order must match the projection.
	 */
	public List<HistoryDO> getHistory() {
		Cursor c = db
				.query("history",
						new String[] { "name", "changedField", "oldValue",
								"newValue", "date", "user", "action" }, null,
						null, null, null, "historyId");

		List<HistoryDO> list = new ArrayList<HistoryDO>();

		while (c.moveToNext()) {
			HistoryDO h = new HistoryDO();
			int column = 0;
			h.setName(c.getString(column++));
			h.setChangedField(c.getString(column++));
			h.setOldValue(c.getString(column++));
			h.setNewValue(c.getString(column++));
			h.setDate(c.getString(column++));
			h.setUser(c.getString(column++));
			h.setAction(c.getString(column++));
			list.add(h);
		}
		c.close();

		return list;
	}

	/**
	 * Same columns as getHistory, plus historyId aliased to _id for CursorAdapter; the caller
	 * closes the cursor.
	 */
	public Cursor getHistoryCursor() {
		return db
				.query("history",
						new String[] { "name", "changedField", "oldValue",
								"newValue", "date", "user", "action",
								"historyId as _id" }, null, null, null, null,
						"historyId");
	}

	/**
	 * Categories of one local stock sorted by name, with categoryId exposed as _id; the caller
	 * closes the cursor.
	 */
	public Cursor getCategoriesCursor(Long stockId) {
		Cursor c = db
				.rawQuery(
						"select name, categoryId as _id, uuid from category where stockId = ? order by name",
						new String[] { "" + stockId });
		return c;
	}

	/**
	 * Exact, case-sensitive name match within one stock. The returned object reuses the name
	 * passed in, and null means no such category.
	 */
	public CategoryDO getCategoryByName(String name, Long stockId) {
		Cursor c = db.rawQuery(
				"select categoryId, uuid from category where name = ?"
						+ "and stockId = ?", new String[] { name,
						"" + stockId });
		CategoryDO category = null;

		if (c.moveToNext()) {
			category = new CategoryDO(name, c.getLong(0), c.getString(1));
		}

		c.close();

		return category;
	}

	/**
	 * Matches on the local stockId, so a stock not yet sent to the server is renamed too.
	 */
	public void updateStock(StockDO stockDo) {
		ContentValues values = new ContentValues();
		values.put("name", stockDo.getName());
		db.update("stock", values, "stockId = ?",
				new String[] { String.valueOf(stockDo.getStockId()) });
	}

	/**
	 * Removes a local stock with its categories and items, children first, keyed only by the local
	 * id.
	 */
	public void deleteStockAndStockItemAndCategory(Long freezerId) {
		db.delete("category", "stockId = ?",
				new String[] { freezerId.toString() });
		db.delete("stockItem", "stockId = ?",
				new String[] { freezerId.toString() });
		db.delete("stock", "stockId = ?", new String[] { freezerId.toString() });
	}

	/**
	 * Links a locally created stock to the id the server assigned.
	 */
	public void updateStockWithServerId(Long stockId, Long serverId) {
		ContentValues values = new ContentValues();
		values.put("serverId", serverId);
		db.update("stock", values, "stockId = ?",
				new String[] { String.valueOf(stockId) });
	}

	/**
	 * Renames only; stock, version and serverId are unchanged.
	 */
	public void updateCategory(CategoryDO categoryDo) {
		ContentValues values = new ContentValues();
		values.put("name", categoryDo.getName());
		db.update("category", values, "categoryId=?",
				new String[] { categoryDo.getCategoryId().toString() });
	}

	public CategoryDO getCategoryById(Long categoryId) {
		Cursor c = db.query("category", new String[] { "name", "uuid",
				"categoryId", "serverId" }, "categoryId = ?",
				new String[] { categoryId.toString() }, null, null, null);

		try {
			if (!c.moveToNext()) {
				return null;
			}

			CategoryDO cdo = new CategoryDO();
			int column = 0;
			cdo.setName(c.getString(column++));
			cdo.setUuid(c.getString(column++));
			cdo.setCategoryId(c.getLong(column++));
			cdo.setServerId(c.getLong(column++));
			return cdo;
		} finally {
			c.close();
		}
	}

	/**
	 * Creates a category without serverId or versionId; updateCategoryWithServerId attaches the
	 * server id later.
	 */
	public Long insertCategory(CategoryDO category) {
		ContentValues values = new ContentValues();
		values.put("name", category.getName());
		values.put("uuid", category.getUuid());
		values.put("stockId", category.getStockId());

		return db.insert("category", null, values);
	}

	/**
	 * Returns null when the share does not exist.
	 */
	public ShareDO getShareById(Long shareId) {
		Cursor c = db.query("share", new String[] { "shareId", "uuid", "email",
				"serverId" }, "shareId = ?",
				new String[] { shareId.toString() }, null, null, null);

		ShareDO sdo = null;
		if (c.moveToNext()) {
			sdo = new ShareDO();
			sdo.setEmail(c.getString(2));
			sdo.setShareId(c.getLong(0));
			sdo.setUUID(c.getString(1));
			sdo.setServerId(c.getLong(3));
		}
		c.close();

		return sdo;
	}

	/**
	 * Share created on this device: versionId 0 and no serverId until updateShareWithServerId sets
	 * one.
	 */
	public Long insertShare(ShareDO shareDo) {
		ContentValues values = new ContentValues();
		values.put("email", shareDo.getEmail());
		values.put("uuid", shareDo.getUUID());
		values.put("versionId", 0);

		Long id = db.insert("share", null, values);

		return id;
	}

	/**
	 * Share received from the server: its version and server id are stored as given.
	 */
	public Long insertShare(Share shareDo) {
		ContentValues values = new ContentValues();
		values.put("email", shareDo.getEmail());
		values.put("uuid", shareDo.getUuid());
		values.put("versionId", shareDo.getVersionId());
		values.put("serverId", shareDo.getShareId());

		Long id = db.insert("share", null, values);

		return id;
	}

	/**
	 * Only id, email and uuid are loaded; serverId and versionId stay unset on the returned
	 * objects.
	 */
	public List<ShareDO> getShares() {
		Cursor c = db.query("share", new String[] { "shareId", "email", "uuid" }, null,
				null, null, null, null);

		List<ShareDO> shares = new ArrayList<ShareDO>();

		while (c.moveToNext()) {
			ShareDO shareDo = new ShareDO();
			shareDo.setShareId(c.getLong(0));
			shareDo.setEmail(c.getString(1));
			shareDo.setUUID(c.getString(2));
			shares.add(shareDo);
		}
		c.close();

		return shares;
	}

	/**
	 * Changes only the email, matched by local shareId.
	 */
	public void updateShare(ShareDO shareDo) {
		ContentValues values = new ContentValues();
		values.put("email", shareDo.getEmail());

		db.update("share", values, "shareId = ?", new String[] { Long.toString(shareDo.getShareId())});
	}

	public void deleteAllShares() {
		db.delete("share", null, null);
	}

	/**
	 * Inserts each share one by one with no duplicate check, so calling it twice with the same
	 * list stores the rows twice.
	 */
	public void insertShares(List<Share> shares) {
		for (Share share : shares) {
			insertShare(share);
		}
	}

	public void deleteShare(long shareId) {
		db.delete("share", "shareId = ?", new String[] { Long.toString(shareId) });
	}

	/**
	 * Looks a share up by uuid and returns null when none exists; columns are read by position in
	 * the projection order.
	 */
	public ShareDO getShareByUuid(String uuid) {
		Cursor c = db
				.query("share",
						new String[] { "shareId", "email", "versionId",
								"serverId", "uuid" }, "uuid = ?",
						new String[] { uuid }, null, null, null);
		ShareDO s = null;
		if (c.moveToNext()) {
			s = new ShareDO();
			int column = 0;
			s.setShareId(c.getLong(column++));
			s.setEmail(c.getString(column++));
			s.setVersionId(c.getLong(column++));
			s.setServerId(c.getLong(column++));
			s.setUUID(c.getString(column++));
		}
		c.close();
		return s;
	}

}
