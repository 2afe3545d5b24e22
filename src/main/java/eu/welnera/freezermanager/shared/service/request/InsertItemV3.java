/*
 * Request payload that adds a bestBefore date to the fields inherited from InsertItemV2, read and
 * written through a plain getter and setter.
 */
package eu.welnera.freezermanager.shared.service.request;

import java.util.Date;

public class InsertItemV3 extends InsertItemV2 {

    private Date bestBefore;

    public Date getBestBefore() {
        return bestBefore;
    }

    public void setBestBefore(Date bestBefore) {
        this.bestBefore = bestBefore;
    }

    /**
     * Embeds the parent's own toString output next to the values of the individual getters.
     */
    @Override
    public String toString() {
        return "InsertItemV3 [bestBefore=" + bestBefore + ", getCategoryId()=" + getCategoryId() + ", toString()=" + super.toString() + ", getFrozenDate()=" + getFrozenDate() + ", getName()=" + getName()
                + ", getAmount()=" + getAmount() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + "]";
    }

}
