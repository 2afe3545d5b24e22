package eu.welnera.freezermanager.shared.service.response;

import java.util.List;

/**
 * Holds the stocks and the shares; the lists are null until set, not empty.
 */
public class GetStockResponseV6 {

    private List<StockV3> stock;
    private List<Share> share;

    public List<StockV3> getStock() {
        return stock;
    }

    public void setStock(List<StockV3> stock) {
        this.stock = stock;
    }

    public List<Share> getShare() {
        return share;
    }

    public void setShare(List<Share> share) {
        this.share = share;
    }

}
