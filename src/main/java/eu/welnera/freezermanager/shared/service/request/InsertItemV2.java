package eu.welnera.freezermanager.shared.service.request;

import java.util.Date;

/**
 * Version 2 of the insert request: name, amount, frozen date and category id.
 * Fields are null until set.
 */
public class InsertItemV2 {

    private String name;
    private Long amount;
    private Date frozenDate;
    private Long categoryId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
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
