/*
 * Response bean for one stock, holding an id, a name, an array of items and a version id. The
 * setters store the given references as they are, without checks or copies.
 */
package eu.welnera.freezermanager.shared.service.response;

public class GetStockResponse {

    private Long stockId;
    private String name;

    /**
     * GetStockResponseV2 hides this field with its own array, so the two arrays are separate.
     */
    private StockItem[] stockItem;
    private Long versionId;

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

    public StockItem[] getStockItem() {
        return stockItem;
    }

    public void setStockItem(StockItem[] stockItem) {
        this.stockItem = stockItem;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
