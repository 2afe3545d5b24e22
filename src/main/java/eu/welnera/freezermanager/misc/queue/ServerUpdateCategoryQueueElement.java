package eu.welnera.freezermanager.misc.queue;

import eu.welnera.freezermanager.service.FreezerUpdaterService;

/**
 * Queued change to a category that still has to be sent to the server.
 * Persisted by Java serialization, so keep serialVersionUID and field names stable.
 */
public class ServerUpdateCategoryQueueElement implements QueueElementInterface {

	private static final long serialVersionUID = 1L;

	private FreezerUpdaterService.Action action;
	private Long categoryId;
	private String email;
	private Long stockId;
	private String uuid;

	@Override
	public FreezerUpdaterService.Action getAction() {
		return action;
	}

	public void setAction(FreezerUpdaterService.Action action) {
		this.action = action;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getStockId() {
		return stockId;
	}

	public void setStockId(Long stockId) {
		this.stockId = stockId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
