/*
 * Stock item that adds a bestBefore Date to everything StockItemV3 holds, with a plain getter and
 * setter.
 */
package eu.welnera.freezermanager.shared.service.response;

import java.util.Date;

public class StockItemV4 extends StockItemV3 {

    private Date bestBefore;

    public Date getBestBefore() {
        return bestBefore;
    }

    public void setBestBefore(Date bestBefore) {
        this.bestBefore = bestBefore;
    }

}
