/*
 * Bean for one stock: an id, a name, a uuid, an own-freezer flag, a list of StockItemV4 items and
 * a list of CategoryV2 categories, on top of AbstractBaseColumns. Its accessors store and return
 * the references directly, with no validation.
 */
package eu.welnera.freezermanager.shared.service.response;

import java.util.List;

public class StockV3 extends AbstractBaseColumns {

    private Long stockId;
    private String name;

    private List<StockItemV4> stockItem;
    private List<CategoryV2> category;
    private String uuid;
    /**
     * This is a primitive boolean, so it is false until set and cannot be null, unlike the
     * object-typed fields.
     */
    private boolean ownFreezer;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isOwnFreezer() {
        return ownFreezer;
    }

    public void setOwnFreezer(boolean ownFreezer) {
        this.ownFreezer = ownFreezer;
    }

    public List<CategoryV2> getCategory() {
        return category;
    }

    public void setCategory(List<CategoryV2> category) {
        this.category = category;
    }

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<StockItemV4> getStockItem() {
        return stockItem;
    }

    public void setStockItem(List<StockItemV4> stockItem) {
        this.stockItem = stockItem;
    }

}
