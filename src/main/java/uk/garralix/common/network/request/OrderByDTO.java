/*
 * One sort key for SearchDTO: a field name plus a Boolean ascending flag, which stays null if
 * never set.
 */
package uk.garralix.common.network.request;

public class OrderByDTO {
    private String name;
    private Boolean isASC;

    public String getName() {
        return name;
    }

    public OrderByDTO setName(String name) {
        this.name = name;
        return this;
    }

    public Boolean getASC() {
        return isASC;
    }

    public OrderByDTO setASC(Boolean ASC) {
        isASC = ASC;
        return this;
    }
}
