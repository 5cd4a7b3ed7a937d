/*
 * Holds int figures for a shop account's marketing: seven Pourcentage values, a sum of deductions,
 * a deposit and a minimum request credit. Unlike the other models here it does not extend
 * BaseModel. The Pourcentage setters return this for chaining, while setSumOfDeductions,
 * setDeposit and setMinRequestCredit return void and must be called as separate statements.
 */
package uk.garralix.common.network.response;

@SuppressWarnings("unused")
public class ShopAccountMarketingModel {

    /**
     * Every field is a plain int with no range check, so any int, negatives included, is stored as
     * given, and each defaults to 0.
     */
    private int creditPourcentage;
    private int installPourcentage;
    private int inAppPurchasePourcentage;
    private int posterPourcentage;
    private int teaserPourcentage;
    /**
     * Stored on its own; nothing here works it out from the other Pourcentage fields, so it can
     * differ from their total unless the caller keeps it in step.
     */
    private int sumPourcentage;
    private int introducerPourcentage;
    /**
     * Also stored as given, not derived from any other field.
     */
    private int sumOfDeductions;
    private int deposit;
    /**
     * Only stored; no method here compares it with deposit or any other field.
     */
    private int minRequestCredit;

    public int getCreditPourcentage() {
        return creditPourcentage;
    }

    public ShopAccountMarketingModel setCreditPourcentage(int creditPourcentage) {
        this.creditPourcentage = creditPourcentage;
        return this;
    }

    public int getInstallPourcentage() {
        return installPourcentage;
    }

    public ShopAccountMarketingModel setInstallPourcentage(int installPourcentage) {
        this.installPourcentage = installPourcentage;
        return this;
    }

    /**
     * The getters and setters come in a different order from the field declarations; the order has
     * no effect on behaviour.
     */
    public int getTeaserPourcentage() {
        return teaserPourcentage;
    }

    public ShopAccountMarketingModel setTeaserPourcentage(int teaserPourcentage) {
        this.teaserPourcentage = teaserPourcentage;
        return this;
    }

    public int getPosterPourcentage() {
        return posterPourcentage;
    }

    public ShopAccountMarketingModel setPosterPourcentage(int posterPourcentage) {
        this.posterPourcentage = posterPourcentage;
        return this;
    }

    public int getInAppPurchasePourcentage() {
        return inAppPurchasePourcentage;
    }

    public ShopAccountMarketingModel setInAppPurchasePourcentage(int inAppPurchasePourcentage) {
        this.inAppPurchasePourcentage = inAppPurchasePourcentage;
        return this;
    }

    public int getSumPourcentage() {
        return sumPourcentage;
    }

    public ShopAccountMarketingModel setSumPourcentage(int sumPourcentage) {
        this.sumPourcentage = sumPourcentage;
        return this;
    }

    public int getIntroducerPourcentage() {
        return introducerPourcentage;
    }

    public ShopAccountMarketingModel setIntroducerPourcentage(int introducerPourcentage) {
        this.introducerPourcentage = introducerPourcentage;
        return this;
    }

    public int getSumOfDeductions() {
        return sumOfDeductions;
    }

    public void setSumOfDeductions(int sumOfDeductions) {
        this.sumOfDeductions = sumOfDeductions;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getMinRequestCredit() {
        return minRequestCredit;
    }

    public void setMinRequestCredit(int minRequestCredit) {
        this.minRequestCredit = minRequestCredit;
    }

}
