/*
 * Response wrapping a list of StockV2 stocks behind one getter and setter.
 */
package eu.welnera.freezermanager.shared.service.response;

import java.util.List;

public class GetStockResponseV4 {

    private List<StockV2> stock;

    public List<StockV2> getStock() {
        return stock;
    }

    public void setStock(List<StockV2> stock) {
        this.stock = stock;
    }

}
