package eu.welnera.freezermanager.view;

/**
 * Interface to refresh a list
 *
 * @param <T> Datatype used to identify which elements to update in a list
 */
public interface RefreshListInterface<T> {
    /**
     * Refresh a list
     *
     * @param param data
     */
    public void refreshList(T param);
}
