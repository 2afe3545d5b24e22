/*
 * Mutable bean with four fields that start null. FreezerToShowAdapter puts name on the first line
 * and email on the second of each row; stockId and uuid are not shown there.
 */
package eu.welnera.freezermanager.shared.service.response;

/**
 * One freezer another user shares with me; email is the owner's email.
 */
public class GetFreezersSharedWithMeResponseV3 {

    private Long stockId;
    private String name;
    private String uuid;
    private String email;

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
