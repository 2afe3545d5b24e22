package eu.welnera.freezermanager.shared.service.request;

/**
 * Request for the latest history entries of a stock; count limits how many are returned.
 */
public class GetHistory {

    private Long stockId;
    private Long count;

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

}
