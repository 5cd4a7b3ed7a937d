/*
 * Holds the result of ServiceAPI.accountGetMyTeamInfo: the parent's mobile and node code plus the
 * list of TeamMember entries. Each member carries the same node code and mobile pair, which makes
 * parent and members directly comparable.
 */
package uk.garralix.common.network.response;

import java.util.List;

public class TeamModel extends BaseModel {
    private String parentMobile;
    private String parentNodeCode;
    private List<TeamMember> members;

    public String getParentMobile() {
        return parentMobile;
    }

    public TeamModel setParentMobile(String parentMobile) {
        this.parentMobile = parentMobile;
        return this;
    }

    public String getParentNodeCode() {
        return parentNodeCode;
    }

    public TeamModel setParentNodeCode(String parentNodeCode) {
        this.parentNodeCode = parentNodeCode;
        return this;
    }

    public List<TeamMember> getMembers() {
        return members;
    }

    /**
     * Only the list reference is stored, and null means no member list.
     */
    public TeamModel setMembers(List<TeamMember> members) {
        this.members = members;
        return this;
    }
}
