/*
 * Pairs a node code with an item ID, both as strings. It does not extend BaseModel, and both
 * setters return this for chaining.
 */
package uk.garralix.common.network.response;

public class UriModel {

    private String nodeCode;
    private String itemID;

    public String getItemID() {
        return itemID;
    }

    public UriModel setItemID(String itemID) {
        this.itemID = itemID;
        return this;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public UriModel setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }
}
