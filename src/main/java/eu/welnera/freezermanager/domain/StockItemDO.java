/*
 * Mutable data holder for one stock item: its id, name, amount, versionId, frozen date and
 * category. The numeric fields use Long, so any of them can be null when unset. It carries only
 * part of the stockItem table row and has no stockId, groupId or bestBefore.
 */
package eu.welnera.freezermanager.domain;

import java.util.Date;

public class StockItemDO {

    private Long amount;
    private Long stockItemId;
    private String name;
    private Long versionId;
    private Date frozenDate;
    /**
     * The category is held as a whole CategoryDO object rather than as the categoryId number
     * stored in the table.
     */
    private CategoryDO category;

    public CategoryDO getCategory() {
        return category;
    }

    public void setCategory(CategoryDO category) {
        this.category = category;
    }

    public Date getFrozenDate() {
        return frozenDate;
    }

    public void setFrozenDate(Date frozenDate) {
        this.frozenDate = frozenDate;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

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

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }
}
