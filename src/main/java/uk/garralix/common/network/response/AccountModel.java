/*
 * Holds account data as mutable fields, each with a getter and a setter that returns this so calls
 * can be chained, for example new AccountModel().setUsername(u).setSessionID(s). Unset fields keep
 * Java defaults: null for the strings and nested models, 0 for creditAmount and false for
 * subStatus.
 */
package uk.garralix.common.network.response;

@SuppressWarnings("unused")
public class AccountModel extends BaseModel {

    private String cellPhone;
    /**
     * A plain int with no range check, so a negative value is stored exactly as given.
     */
    private int creditAmount;
    private String nodeCode;
    private ShopAccountProfileModel profileModel;
    private String sessionID;
    /**
     * Kept apart from subscription, and no method here keeps this flag and the SubscriptionModel
     * in step, so callers must not assume they agree.
     */
    private boolean subStatus;
    private SubscriptionModel subscription;
    private String username;

    public String getCellPhone() {
        return cellPhone;
    }

    public AccountModel setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
        return this;
    }

    public int getCreditAmount() {
        return creditAmount;
    }

    public AccountModel setCreditAmount(int creditAmount) {
        this.creditAmount = creditAmount;
        return this;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public AccountModel setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }

    public ShopAccountProfileModel getProfileModel() {
        return profileModel;
    }

    public AccountModel setProfileModel(ShopAccountProfileModel profileModel) {
        this.profileModel = profileModel;
        return this;
    }

    public String getSessionID() {
        return sessionID;
    }

    public AccountModel setSessionID(String sessionID) {
        this.sessionID = sessionID;
        return this;
    }

    public boolean isSubStatus() {
        return subStatus;
    }

    public AccountModel setSubStatus(boolean subStatus) {
        this.subStatus = subStatus;
        return this;
    }

    public SubscriptionModel getSubscription() {
        return subscription;
    }

    public AccountModel setSubscription(SubscriptionModel subscription) {
        this.subscription = subscription;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public AccountModel setUsername(String username) {
        this.username = username;
        return this;
    }
}
