/*
 * Mutable bean for a stock with only the default constructor, so every field starts null,
 * versionId included, and callers must check the boxed Longs before unboxing them.
 * DeleteFreezerDialog loads one by local stock id and reads its serverId to address the queued
 * delete.
 */
package eu.welnera.freezermanager.domain;

/**
 * Holds one row of the stock table. Ids are boxed Longs and read null when unset.
 */
public class StockDO {

    private String name;
    private Long stockId;
    private Long serverId;
    private String uuid;
    private Long versionId;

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

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

}
