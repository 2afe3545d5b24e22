package eu.welnera.freezermanager.shared.service.response;

import java.util.List;

/**
 * Holds the history entries of a stock; the list is null until set, not empty.
 */
public class GetHistoryResponse {

    private List<HistoryItem> item;

    public List<HistoryItem> getItem() {
        return item;
    }

    public void setItem(List<HistoryItem> item) {
        this.item = item;
    }

}
