/*
 * Mutable data holder for one share: a local shareId, an email, a versionId, a UUID and a
 * serverId, matching the columns of the share table. It has only getters and setters and no
 * validation, so each primitive long reads 0 until it is set.
 */
package eu.welnera.freezermanager.domain;

public class ShareDO {

    private long shareId;

    private String email;

    private long versionId;

    private String UUID;

    private long serverId;

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }
}
