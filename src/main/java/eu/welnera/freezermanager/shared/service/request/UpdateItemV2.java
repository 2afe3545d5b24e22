/*
 * Mutable request bean whose boxed fields start null, so an unset amount or categoryId stays null
 * rather than becoming zero.
 */
package eu.welnera.freezermanager.shared.service.request;

import java.util.Date;

/**
 * Version 2 of the update request; versionId is the version the client last saw.
 * Fields are null until set.
 */
public class UpdateItemV2 {

    private Long amount;
    /**
     * Same Long type as StockItem.versionId, so a value read from a response can be passed back
     * unchanged; it stays null if never set.
     */
    private Long versionId;
    private String name;
    private Date frozenDate;
    private Long categoryId;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

}
