/*
 * Carries a cell phone number and a parent node code on top of the inherited id, with setters
 * returning this for chaining.
 */
package uk.garralix.common.network.request;

public class AccountDTO extends BaseDTO {

    private String cellPhone;

    private String parentNodeCode;

    public String getCellPhone() {
        return cellPhone;
    }

    public AccountDTO setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
        return this;
    }

    public String getParentNodeCode() {
        return parentNodeCode;
    }

    public AccountDTO setParentNodeCode(String parentNodeCode) {
        this.parentNodeCode = parentNodeCode;
        return this;
    }
}
