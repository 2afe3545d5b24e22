/*
 * Mutable request bean with no checks and no constructor, so name, stockId and uuid all start null
 * and must each be set before the request is sent.
 */
package eu.welnera.freezermanager.shared.service.request;

/**
 * Version 2 of the insert category request: name, owning stock and client-generated uuid.
 */
public class InsertCategoryV2 {

    private String name;
    private Long stockId;
    private String uuid;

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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
