package eu.welnera.freezermanager.shared.service.response;

/**
 * Base stock item as sent by the server. Fields are boxed Longs and read null when unset.
 */
public class StockItem {

    private Long stockItemId;
    private String name;
    private Long amount;
    private Long versionId;

    public Long getStockItemId() {
        return stockItemId;
    }

    public void setStockItemId(Long stockItemId) {
        this.stockItemId = stockItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

}
