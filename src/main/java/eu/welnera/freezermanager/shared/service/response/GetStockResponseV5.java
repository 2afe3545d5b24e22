/*
 * Response wrapping a list of StockV3 stocks, each with items and categories.
 */
package eu.welnera.freezermanager.shared.service.response;

import java.util.List;

public class GetStockResponseV5 {

    private List<StockV3> stock;

    public List<StockV3> getStock() {
        return stock;
    }

    public void setStock(List<StockV3> stock) {
        this.stock = stock;
    }

}
