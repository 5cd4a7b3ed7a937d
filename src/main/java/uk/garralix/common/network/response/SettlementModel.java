/*
 * Records a settlement: the node it belongs to, an amount, a SettlementStatus, bank details, a
 * description and two long timestamps. Every setter stores its value as given and returns this for
 * chaining, with no checks between fields.
 */
package uk.garralix.common.network.response;

import uk.garralix.common.enums.SettlementStatus;

@SuppressWarnings("unused")
public class SettlementModel extends BaseModel {

    private String nodeID;
    /**
     * A long with no sign check, so a negative amount is stored unchanged.
     */
    private long amount;
    /**
     * Null until set, so code that reads the status must handle null.
     */
    private SettlementStatus settlementStatus;
    /**
     * closeDate and createdOn are longs that default to 0, so an unset date looks the same as a
     * zero timestamp, and nothing here checks their order.
     */
    private long closeDate;
    /**
     * These bank strings are separate copies held by this object, so changing a ProfileModel's
     * bank fields does not update an existing SettlementModel.
     */
    private String bank;
    private String bankCardNumber;
    private String bankShabaNumber;
    private String description;
    private long createdOn;

    public String getNodeID() {
        return nodeID;
    }

    public SettlementModel setNodeID(String nodeID) {
        this.nodeID = nodeID;
        return this;
    }

    public long getAmount() {
        return amount;
    }

    public SettlementModel setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public SettlementStatus getSettlementStatus() {
        return settlementStatus;
    }

    public SettlementModel setSettlementStatus(SettlementStatus settlementStatus) {
        this.settlementStatus = settlementStatus;
        return this;
    }

    public long getCloseDate() {
        return closeDate;
    }

    public SettlementModel setCloseDate(long closeDate) {
        this.closeDate = closeDate;
        return this;
    }

    public String getBank() {
        return bank;
    }

    public SettlementModel setBank(String bank) {
        this.bank = bank;
        return this;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public SettlementModel setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
        return this;
    }

    public String getBankShabaNumber() {
        return bankShabaNumber;
    }

    public SettlementModel setBankShabaNumber(String bankShabaNumber) {
        this.bankShabaNumber = bankShabaNumber;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public SettlementModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public SettlementModel setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
        return this;
    }
}
