/*
 * Unlike UpdateCategory, this carries the target stockId in the body next to the new name; both
 * start null until set.
 */
package eu.welnera.freezermanager.shared.service.request;

/**
 * Request to rename a stock.
 */
public class UpdateStockRequest {

    private String name;
    private Long stockId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

}
