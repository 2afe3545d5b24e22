package eu.welnera.freezermanager.shared.service.response;

/**
 * Columns shared by the response objects: the server-side version id, null until set.
 */
public abstract class AbstractBaseColumns {

    private Long versionId;

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

}
