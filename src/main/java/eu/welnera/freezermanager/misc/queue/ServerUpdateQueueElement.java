/*
 * Serves as one message type for several server actions: each sender fills only the fields its
 * action needs, and the rest stay null. DeleteDialog sets id, serverStockItemId and serverStockId;
 * DeleteFreezerDialog sets stockId and serverStockId; DeleteShareDialog sets shareId and uuid; all
 * three set action and email. Whoever reads an element must switch on action before relying on any
 * field.
 */
package eu.welnera.freezermanager.misc.queue;

import eu.welnera.freezermanager.service.FreezerUpdaterService;
import java.util.Date;

/**
 * Queued change to a stock, stock item or share that still has to be sent to the server.
 * Persisted by Java serialization, so keep serialVersionUID and field names stable.
 */
public class ServerUpdateQueueElement implements QueueElementInterface {

	/**
	 * Must stay 1L; changing it makes elements already stored in the queue fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private FreezerUpdaterService.Action action;
	/**
	 * Local id of the stock item for DELETE, as opposed to serverStockItemId, which is the
	 * server's id for the same item.
	 */
	private Long id;
	private Long amount;
	private String name;
	private String email;
	private Date frozenDate;
	private Long categoryId;
	private Date bestBefore;
	private Long shareId;
	private Long stockId;
	/**
	 * Server id of the freezer, while stockId holds the local one; DELETE_STOCK sets both.
	 */
	private Long serverStockId;
	private Long serverStockItemId;
	private String uuid;

	@Override
	public FreezerUpdaterService.Action getAction() {
		return action;
	}

	public void setAction(FreezerUpdaterService.Action action) {
		this.action = action;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getFrozenDate() {
		return frozenDate;
	}

	public void setFrozenDate(Date frozenDate) {
		this.frozenDate = frozenDate;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Date getBestBefore() {
		return bestBefore;
	}

	public void setBestBefore(Date bestBefore) {
		this.bestBefore = bestBefore;
	}

	public Long getShareId() {
		return shareId;
	}

	public void setShareId(Long shareId) {
		this.shareId = shareId;
	}

	public Long getStockId() {
		return stockId;
	}

	public void setStockId(Long stockId) {
		this.stockId = stockId;
	}

	public Long getServerStockId() {
		return serverStockId;
	}

	public void setServerStockId(Long serverStockId) {
		this.serverStockId = serverStockId;
	}

	public Long getServerStockItemId() {
		return serverStockItemId;
	}

	public void setServerStockItemId(Long serverStockItemId) {
		this.serverStockItemId = serverStockItemId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
