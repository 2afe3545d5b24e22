/*
 * Carries a category between the local database code and the screens as a mutable bean with no
 * checks. The three-argument constructor sets name, local id and uuid but leaves stockId and
 * serverId null, so code that needs the owning stock or the server id must set them afterwards.
 */
package eu.welnera.freezermanager.domain;

/**
 * Holds one row of the category table. Ids are boxed Longs and read null when unset.
 * toString() returns the name, so spinners show it.
 */
public class CategoryDO {

    private String name;
    private Long categoryId;
    private String uuid;
    private Long stockId;
    private Long serverId;

    public CategoryDO() {
    }

    public CategoryDO(String name, Long categoryId, String uuid) {
        this.name = name;
        this.categoryId = categoryId;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    /**
     * Returns name unchanged, so a category built with the no-argument constructor and never named
     * yields null here.
     */
    @Override
    public String toString() {
        return name;
    }

}
