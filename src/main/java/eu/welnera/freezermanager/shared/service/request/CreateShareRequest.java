package eu.welnera.freezermanager.shared.service.request;

/**
 * Request to share a stock, identified by its uuid.
 */
public class CreateShareRequest {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
