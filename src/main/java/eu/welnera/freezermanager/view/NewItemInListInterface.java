package eu.welnera.freezermanager.view;

/**
 * Used to create a new empty list item
 */
public interface NewItemInListInterface {
    /**
     * Create a new item in a list
     */
    public void newItemInList();
}
