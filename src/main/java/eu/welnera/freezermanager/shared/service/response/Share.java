/*
 * Declares its own versionId instead of extending AbstractBaseColumns, so code written against
 * AbstractBaseColumns cannot take a Share. All four fields start null; GetStockResponseV6 carries
 * a list of them.
 */
package eu.welnera.freezermanager.shared.service.response;

/**
 * One share of a stock with another user, identified by email.
 */
public class Share {

    private Long shareId;
    private String email;
    private String uuid;
    private Long versionId;

    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

}
