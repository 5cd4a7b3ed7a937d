/*
 * Describes one entry of the list returned by ServiceAPI.getSubscriptionPriceList: a title, a day
 * count, an integer price, a type string and an icon. Unlike most models in this package it does
 * not extend BaseModel, so it inherits none of that class's fields.
 */
package uk.garralix.common.network.response;

public class SubscriptionPriceModel {
    private String title;
    /**
     * day is an int, the same type that ServiceAPI.subscriptionBank takes for its {day} path
     * value, so an entry's day can be passed there directly.
     */
    private int day;
    private int price;
    private String type;
    private String icon;

    public String getTitle() {
        return title;
    }

    public SubscriptionPriceModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getDay() {
        return day;
    }

    public SubscriptionPriceModel setDay(int day) {
        this.day = day;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public SubscriptionPriceModel setPrice(int price) {
        this.price = price;
        return this;
    }

    public String getType() {
        return type;
    }

    public SubscriptionPriceModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public SubscriptionPriceModel setIcon(String icon) {
        this.icon = icon;
        return this;
    }
}
