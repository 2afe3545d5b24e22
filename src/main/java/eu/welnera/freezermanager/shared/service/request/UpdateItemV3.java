/*
 * Update request that carries a bestBefore date on top of everything UpdateItemV2 holds.
 */
package eu.welnera.freezermanager.shared.service.request;

import java.util.Date;

public class UpdateItemV3 extends UpdateItemV2 {

    private Date bestBefore;

    public Date getBestBefore() {
        return bestBefore;
    }

    public void setBestBefore(Date bestBefore) {
        this.bestBefore = bestBefore;
    }

}
