/*
 * A mutable bean with no constructor logic and no checks. Every field, the date included, is a
 * String, unlike HistoryItem, which keeps date as a java.util.Date and calls the item field
 * itemName instead of name. Filling one from a HistoryItem therefore needs the date turned into
 * text and itemName mapped to name.
 */
package eu.welnera.freezermanager.domain;

/**
 * Holds one history entry for display; all fields are plain strings and null until set.
 */
public class HistoryDO {

    private String name;
    private String changedField;
    private String oldValue;
    private String newValue;
    private String date;
    private String user;
    private String action;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

}
