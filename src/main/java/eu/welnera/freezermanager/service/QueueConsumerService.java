/*
 * Drains a persistent queue of pending changes in the background, sending each one to the server
 * through NetworkServiceBean and writing the server ids or versions it returns back into the local
 * database. onHandleIntent peeks the head element and dispatches on its action to a handler. The
 * handler reads the current local rows through a fresh StockDBAdapter, and the element is removed
 * only after the handler returns. A NetworkNotConnectedException ends the run with the element
 * still at the head, so a later start resends it. A GooglePlusAuthCheckException posts a
 * notification and drops the element.
 */
package eu.welnera.freezermanager.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.domain.ShareDO;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.misc.NotificationHelper;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.QueueElementInterface;
import eu.welnera.freezermanager.misc.queue.ServerUpdateCategoryQueueElement;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.network.GooglePlusAuthCheckException;
import eu.welnera.freezermanager.network.NetworkNotConnectedException;
import eu.welnera.freezermanager.network.NetworkServiceBean;

public class QueueConsumerService extends IntentService {

	public QueueConsumerService() {
		super(QueueConsumerService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PersistentQueue<QueueElementInterface> queue = new PersistentQueue<QueueElementInterface>(getApplicationContext());
		NetworkServiceBean nsb = new NetworkServiceBean();
		// Peek is repeated each pass because the head is removed only at the end of a pass; any
		// exception other than the two caught ones leaves the loop with the element still queued.
		while (queue.peek() != null) {
			QueueElementInterface element = queue.peek();
			// A new adapter is opened for every element because the finally block closes it at the
			// end of each pass.
			StockDBAdapter dbAdapter = new StockDBAdapter(getApplicationContext());
			try {
				// The cast follows the action: the four category and share-free category actions
				// use ServerUpdateCategoryQueueElement, all others ServerUpdateQueueElement.
				switch (element.getAction()) {
				case UPDATE:
					handleUpdateStockItem(nsb, (ServerUpdateQueueElement) element, dbAdapter);
					break;
				case ADD_SHARE:
					handleAddShare(nsb, (ServerUpdateQueueElement) element, dbAdapter);
					break;
				case DELETE:
					handleDelete(nsb, dbAdapter, (ServerUpdateQueueElement) element);
					dbAdapter.close();
					break;
				case DELETE_SHARE:
					handleDeleteShare(nsb, (ServerUpdateQueueElement) element, dbAdapter);
					break;
				case INSERT:
					handleInsert(nsb, dbAdapter, (ServerUpdateQueueElement) element);
					dbAdapter.close();
					break;
				case ADD_CATEGORY:
					handleAddCategory(nsb, dbAdapter, (ServerUpdateCategoryQueueElement) element);
					break;
				case DELETE_CATEGORY:
					handleDeleteCategory(nsb, (ServerUpdateCategoryQueueElement) element);
					break;
				case UPDATE_STOCK:
					handleUpdateStock(dbAdapter,nsb, (ServerUpdateQueueElement) element);
					break;
				case CREATE_STOCK:
					handleCreateStock(dbAdapter,nsb, (ServerUpdateQueueElement) element);
					break;
				case DELETE_STOCK:
					handleDeleteStock(nsb, (ServerUpdateQueueElement) element);
					break;
				case UPDATE_CATEGORY:
					handleUpdateCategory(dbAdapter,nsb, (ServerUpdateCategoryQueueElement) element);
					break;
				case UPDATE_SHARE:
					handleUpdateShare(dbAdapter,nsb, (ServerUpdateQueueElement) element);
					break;
				}
			} catch (GooglePlusAuthCheckException e) {
				// Execution continues to poll below, so a failed auth check discards this element
				// instead of retrying it.
				NotificationHelper.createNotification(this, "Error updating server", "Try to disconnect and connect again.");
				e.printStackTrace();
			}catch (NetworkNotConnectedException e) {
				// Returning skips poll, keeping the element for the next start; finally still
				// closes the adapter.
				return;
			} finally {
				dbAdapter.close();
			}
			queue.poll();
		}

	}

	/**
	 * Sends the share as it stands in the local database now, not a snapshot taken when the change
	 * was queued.
	 */
	private void handleUpdateShare(StockDBAdapter dbAdapter, NetworkServiceBean nsb, ServerUpdateQueueElement element) {
		

		ShareDO share = dbAdapter.getShareById(element.getShareId());
		nsb.updateShare(getApplicationContext(), element.getEmail(), share);
		
	}

	private void handleUpdateCategory(StockDBAdapter dbAdapter, NetworkServiceBean nsb, ServerUpdateCategoryQueueElement element) {
		CategoryDO categoryDo = dbAdapter.getCategoryById(element.getCategoryId());
		nsb.updateCategory(getApplicationContext(), element.getEmail(), categoryDo);
	}

	/**
	 * The server id returned for the new stock is stored against the local stock id, linking the
	 * two rows for later updates.
	 */
	private void handleCreateStock(StockDBAdapter dbAdapter, NetworkServiceBean nsb, ServerUpdateQueueElement element) {
		StockDO stockDo = dbAdapter.getStockByStockId(element.getStockId());
		Long serverId = nsb.insertStock(getApplicationContext(), element.getEmail(), stockDo);
		dbAdapter.updateStockWithServerId(element.getStockId(),serverId);
		dbAdapter.close();
	}

	/**
	 * Only the server id carried in the element is used, so no local lookup is needed.
	 */
	private void handleDeleteStock(NetworkServiceBean nsb, ServerUpdateQueueElement element) {
		nsb.deleteStock(getApplicationContext(), element.getEmail(), element.getServerStockId());
	}

	/**
	 * The same stock object read locally is written back after the server call.
	 */
	private void handleUpdateStock(StockDBAdapter dbAdapter, NetworkServiceBean nsb, ServerUpdateQueueElement element) {
		StockDO stockDo = dbAdapter.getStockByStockId(element.getStockId());
		
		nsb.updateStock(getApplicationContext(), element.getEmail(), stockDo);
		
		dbAdapter.updateStock(stockDo);
		dbAdapter.close();
	}

	private void handleAddCategory(NetworkServiceBean nsb, StockDBAdapter dbAdapter, ServerUpdateCategoryQueueElement element) {
		CategoryDO categoryDo = dbAdapter.getCategoryById(element.getCategoryId());
		// The stock id comes from the queued element and is set on the category before it is sent.
		categoryDo.setStockId(element.getStockId());
		
		Long serverId = nsb.insertCategory(getApplicationContext(), element.getEmail(),categoryDo);
		// A server id of -1 is treated as no id, so the local category keeps no server link.
		if (serverId!=-1) {
			dbAdapter.updateCategoryWithServerId(element.getCategoryId(),serverId);
		}
	}

	private void handleDeleteCategory(NetworkServiceBean nsb, ServerUpdateCategoryQueueElement element) {
		nsb.deleteCategory(getApplicationContext(),element.getEmail() ,element.getUuid());
	}

	private void handleUpdateStockItem(NetworkServiceBean nsb, ServerUpdateQueueElement element, StockDBAdapter dbAdapter) throws GooglePlusAuthCheckException, NetworkNotConnectedException {
		// The local row is updated first, so the cursor below and the server call see the new
		// values.
		dbAdapter.updateStockItem(element.getId(), element.getAmount(), element.getName(), element.getFrozenDate(), element.getCategoryId(),element.getBestBefore());
		Cursor c = dbAdapter.getStockIdAndVersionId(element.getId());
		// Columns 0, 1 and 2 are read as stock item id, stock id and version id; if no row
		// matches, nothing is sent.
		if (c.moveToNext()) {
			Long stockItemId = c.getLong(0);
			Long stockId = c.getLong(1);
			Long versionId = c.getLong(2);
			c.close();
			// The category is sent by its server id, not the local one.
			Long newVersionId = nsb.updateStockItem(getApplicationContext(), element.getEmail(), stockId, element.getAmount(), stockItemId, versionId, element.getName(), element.getFrozenDate(), dbAdapter.getCategoryServerId(element.getCategoryId()),element.getBestBefore());
			// A null version leaves the stored version unchanged.
			if (newVersionId != null) {
				dbAdapter.updateStockItemVersion(element.getId(), newVersionId);
			}
			dbAdapter.close();
		} else {
			c.close();
			dbAdapter.close();
		}
	}

	private void handleDeleteShare(NetworkServiceBean nsb, ServerUpdateQueueElement element, StockDBAdapter dbAdapter) {
		nsb.deleteShare(getApplicationContext(), element.getEmail(), element.getUuid());
	}

	private void handleAddShare(NetworkServiceBean nsb, ServerUpdateQueueElement element, StockDBAdapter dbAdapter) {
		ShareDO share = dbAdapter.getShareById(element.getShareId());
		
		Long serverId = nsb.addShare(getApplicationContext(), element.getEmail(), share.getEmail(), share.getUUID());
		// As with categories, -1 means the server returned no id and nothing is stored.
		if (serverId!=-1) {
			dbAdapter.updateShareWithServerId(element.getShareId(),serverId);
		}
	}

	private void handleInsert(NetworkServiceBean nsb, StockDBAdapter dbAdapter, ServerUpdateQueueElement element) {
		// The stock id is looked up from the local stock item, and the category is given by its
		// server id.
		Long serverId = nsb.insertStockItem(getApplicationContext(), element.getEmail(), getStockId(dbAdapter, element.getId()), element.getName(), element.getAmount(), element.getFrozenDate(),
				dbAdapter.getCategoryServerId(element.getCategoryId()),element.getBestBefore());
		dbAdapter.updateStockItemWithServerId(element.getId(), serverId);
	}

	/**
	 * Returns column 1 of the first row; the result of moveToNext is not checked, so a row for the
	 * id is expected to exist.
	 */
	private Long getStockId(StockDBAdapter dbAdapter, Long localStockItemId) {
		Cursor c = dbAdapter.getStockIdAndVersionId(localStockItemId);
		c.moveToNext();
		Long stockId = c.getLong(1);
		c.close();
		return stockId;
	}



	/**
	 * Uses the server ids stored in the element itself rather than reading the local database.
	 */
	private void handleDelete(NetworkServiceBean nsb, StockDBAdapter dbAdapter, ServerUpdateQueueElement element) {
		Long serverStockItemId = element.getServerStockItemId();
		long serverStockId = element.getServerStockId();
		nsb.deleteStockItem(getApplicationContext(), element.getEmail(), serverStockId, serverStockItemId);
	}

}
