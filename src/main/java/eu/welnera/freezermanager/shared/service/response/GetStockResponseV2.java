/*
 * Stock response that returns StockItemV2 items.
 */
package eu.welnera.freezermanager.shared.service.response;

public class GetStockResponseV2 extends GetStockResponse {

    private StockItemV2[] stockItem;

    @Override
    public StockItemV2[] getStockItem() {
        return stockItem;
    }

    /**
     * This overloads the inherited setter; only this one fills the array that getStockItem
     * returns.
     */
    public void setStockItem(StockItemV2[] stockItem) {
        this.stockItem = stockItem;
    }

}
