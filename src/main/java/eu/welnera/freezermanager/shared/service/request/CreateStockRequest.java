package eu.welnera.freezermanager.shared.service.request;

/**
 * Request to create a new stock with the given name and client-generated uuid.
 */
public class CreateStockRequest {

    private String name;
    private String uuid;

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

}
