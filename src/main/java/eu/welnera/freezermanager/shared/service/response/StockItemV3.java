package eu.welnera.freezermanager.shared.service.response;

/**
 * Adds the category id and the category object to StockItemV2; both are null until set.
 */
public class StockItemV3 extends StockItemV2 {

    private Long categoryId;
    private CategoryV2 category;

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public CategoryV2 getCategory() {
        return category;
    }

    public void setCategory(CategoryV2 category) {
        this.category = category;
    }

}
