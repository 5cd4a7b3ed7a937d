/*
 * Gives subclassed request objects a string id. setId returns BaseDTO, not the subclass.
 */
package uk.garralix.common.network.request;

public class BaseDTO {
    protected String id;

    public String getId() {
        return id;
    }

    public BaseDTO setId(String id) {
        this.id = id;
        return this;
    }

}
