/*
 * Mutable bean, received inside GetHistoryResponse's list, whose fields all start null. date is a
 * java.util.Date, which is mutable, and getDate returns the stored instance, so changing the
 * returned object changes this item too.
 */
package eu.welnera.freezermanager.shared.service.response;

import java.util.Date;

/**
 * One history entry: which field of which item changed, from what to what, by whom and when.
 */
public class HistoryItem {

    /**
     * Called itemName here but name in HistoryDO, so copying between the two must map the field by
     * hand.
     */
    private String itemName;
    private String changedField;
    private String oldValue;
    private String newValue;
    private String user;
    /**
     * Free text here, not an enum like FreezerUpdaterService.Action.
     */
    private String action;
    private Date date;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getChangedField() {
        return changedField;
    }

    public void setChangedField(String changedField) {
        this.changedField = changedField;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
