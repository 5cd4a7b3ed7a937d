/*
 * Describes one member of a TeamModel: a node code, a mobile string and a marketing flag. Every
 * setter assigns its field and returns this for chaining.
 */
package uk.garralix.common.network.response;

public class TeamMember extends BaseModel {
    private String nodeCode;
    private String nodeMobile;
    /**
     * This is a primitive boolean, so a member whose flag was never set reads false.
     */
    private boolean marketingStatus;

    public String getNodeCode() {
        return nodeCode;
    }

    public TeamMember setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }

    public String getNodeMobile() {
        return nodeMobile;
    }

    public TeamMember setNodeMobile(String nodeMobile) {
        this.nodeMobile = nodeMobile;
        return this;
    }

    public boolean isMarketingStatus() {
        return marketingStatus;
    }

    public TeamMember setMarketingStatus(boolean marketingStatus) {
        this.marketingStatus = marketingStatus;
        return this;
    }
}
