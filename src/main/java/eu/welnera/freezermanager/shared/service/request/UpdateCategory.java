/*
 * Carries only the new name; which category it renames is not part of this body.
 */
package eu.welnera.freezermanager.shared.service.request;

/**
 * Request to rename a category.
 */
public class UpdateCategory {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
