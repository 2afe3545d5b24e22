/*
 * Stock item extended with one Date, frozenDate, held through a plain getter and setter.
 */
package eu.welnera.freezermanager.shared.service.response;

import java.util.Date;

public class StockItemV2 extends StockItem {

    private Date frozenDate;

    public Date getFrozenDate() {
        return frozenDate;
    }

    public void setFrozenDate(Date frozenDate) {
        this.frozenDate = frozenDate;
    }

}
