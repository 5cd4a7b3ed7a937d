/*
 * Collects figures for a user dashboard: counts and amounts as ints, names, phone, node code and
 * image as strings, and a marketing flag. Most fields have a setter that returns this for
 * chaining. subscriptionRemainedDates and marketingStatus have only getters, and no method here
 * changes them, so a new object reports 0 and false for them.
 */
package uk.garralix.common.network.response;

@SuppressWarnings("unused")
public class DashboardModel extends BaseModel {

    /**
     * bonus, directIncome, teamMembers and totalPaid are plain ints with no overflow check, so
     * values past Integer.MAX_VALUE (2147483647) cannot be held.
     */
    private int bonus;
    private String cellPhone;
    private int directIncome;
    private String firstName;
    private String lastName;
    private String nodeCode;
    private int teamMembers;
    private int totalPaid;
    private String personalImage;
    private int subscriptionRemainedDates;
    private boolean marketingStatus;


    public int getBonus() {
        return bonus;
    }

    public DashboardModel setBonus(int bonus) {
        this.bonus = bonus;
        return this;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public DashboardModel setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
        return this;
    }

    public int getDirectIncome() {
        return directIncome;
    }

    public DashboardModel setDirectIncome(int directIncome) {
        this.directIncome = directIncome;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public DashboardModel setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public DashboardModel setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public DashboardModel setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }

    public int getTeamMembers() {
        return teamMembers;
    }

    public DashboardModel setTeamMembers(int teamMembers) {
        this.teamMembers = teamMembers;
        return this;
    }

    public int getTotalPaid() {
        return totalPaid;
    }

    public DashboardModel setTotalPaid(int totalPaid) {
        this.totalPaid = totalPaid;
        return this;
    }

    public String getPersonalImage() {
        return personalImage;
    }

    public DashboardModel setPersonalImage(String personalImage) {
        this.personalImage = personalImage;
        return this;
    }

    /**
     * Returns the stored number unchanged; the class does not work it out from any date.
     */
    public int getSubscriptionRemainedDates() {
        return subscriptionRemainedDates;
    }

    /**
     * Uses the get prefix rather than is, even though the field is a primitive boolean.
     */
    public boolean getMarketingStatus() {
        return marketingStatus;
    }
}
