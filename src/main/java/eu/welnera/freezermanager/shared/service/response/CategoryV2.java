/*
 * Inherits versionId from AbstractBaseColumns, so each category carries its server version too.
 * categoryId, name and uuid are plain fields that stay null when absent, and StockItemV3 embeds
 * one as its category.
 */
package eu.welnera.freezermanager.shared.service.response;

/**
 * One category of a stock as sent by the server.
 */
public class CategoryV2 extends AbstractBaseColumns {

    private Long categoryId;
    private String name;
    private String uuid;

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
