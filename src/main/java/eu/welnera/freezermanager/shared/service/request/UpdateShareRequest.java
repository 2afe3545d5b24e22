package eu.welnera.freezermanager.shared.service.request;

/**
 * Request to change the email address of a share.
 */
public class UpdateShareRequest {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
