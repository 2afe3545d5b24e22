/*
 * Copies a stock response into the local database. Each stock is inserted or updated first, then
 * its categories and items are upserted under the id the adapter returned. Once every stock is
 * stored, stocks, items and categories missing from the response are deleted. Shares are never
 * merged: all are deleted and the response's shares are inserted.
 */
package eu.welnera.freezermanager.misc;

import android.util.Log;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.shared.service.response.CategoryV2;
import eu.welnera.freezermanager.shared.service.response.GetStockResponseV6;
import eu.welnera.freezermanager.shared.service.response.StockItemV4;
import eu.welnera.freezermanager.shared.service.response.StockV3;

public class DBUpdater {
	public static void updateDB(StockDBAdapter dbAdapter, GetStockResponseV6 stockResponse) {
		if (stockResponse.getStock() != null && stockResponse.getStock().size() >= 1) {
			Log.d(DBUpdater.class.getCanonicalName(), "Number of stock: " + stockResponse.getStock().size());
			Log.d(DBUpdater.class.getCanonicalName(), "Number of item in first stock: "
					+ stockResponse.getStock().get(0).getStockItem().size());
		}

		Long stockId;
		StockV3 stock;
		StockItemV4 stockItem;
		for (int i = 0; i < stockResponse.getStock().size(); i++) {
			stock = stockResponse.getStock().get(i);
			// The id returned here, not stock.getStockId(), keys the category and item rows below.
			stockId = dbAdapter.insertOrUpdateStock(stock.getName(), stock.getStockId(), stock.getVersionId(), stock.isOwnFreezer(), stock.getUuid());

			for (CategoryV2 category : stock.getCategory()) {
				dbAdapter.insertOrUpdateCategory(stockId, category);

			}

			for (int j = 0; j < stock.getStockItem().size(); j++) {
				stockItem = stock.getStockItem().get(j);
				dbAdapter.insertOrUpdateStockItem(stockId, stockItem);
			}
		}

		// Runs only after every upsert, so pruning compares the database against the full response
		// list.
		dbAdapter.deleteStockAndStockItemAndCategoryNotInParameters(stockResponse.getStock());
		dbAdapter.deleteAllShares();
		dbAdapter.insertShares(stockResponse.getShare());

	}
}
