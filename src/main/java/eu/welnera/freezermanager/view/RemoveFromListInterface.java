package eu.welnera.freezermanager.view;

/**
 * Interface to remove an item from a list
 *
 * @param <T> Element in the list, which is used to identify the removed item
 */
public interface RemoveFromListInterface<T> {
    /**
     * Remove an item from the list
     *
     * @param param Element in the list, which is used to identify the removed item
     */
    public void removeItem(T param);
}
