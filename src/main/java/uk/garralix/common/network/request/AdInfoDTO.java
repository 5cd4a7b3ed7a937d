/*
 * Holds the data for one ad event: device, user and app signs, a session and an item, longitude
 * and latitude strings, a marketing type, an IP, a customer, nested device details and a free-form
 * metadata map. Fields are set through the full constructor or through plain void setters, which
 * cannot be chained like those of the sibling request classes. The metadata map stays null until
 * setMetadata or setTeaserMetadata fills it.
 */
package uk.garralix.common.network.request;

import java.util.HashMap;

import uk.garralix.common.enums.MarketingType;

public class AdInfoDTO {
    private String deviceSign;
    private String userCode;
    private String appSign;
    private String sessionID;
    private String itemID;
    /**
     * Coordinates are kept as strings, with no range or format checks.
     */
    private String longitude;
    private String latitude;
    private MarketingType marketingType;
    private String ip;
    private String customer;
    private DeviceDTO deviceDTO;
    /**
     * Raw map type: setTeaserMetadata stores String-to-Boolean entries, but setMetadata accepts a
     * map of any key and value types.
     */
    private HashMap metadata;

    /**
     * Leaves every field null.
     */
    public AdInfoDTO(){
    }

    /**
     * Sets every field except metadata, which stays null until one of the metadata setters runs.
     */
    public AdInfoDTO(String deviceSign, String userCode, String appSign, String sessionID
            , String itemID, String longitude, String latitude, MarketingType marketingType
            , String ip, String customer, DeviceDTO deviceDTO){

        this.deviceSign = deviceSign;
        this.userCode = userCode;
        this.appSign = appSign;
        this.sessionID = sessionID;

        this.itemID = itemID;
        this.longitude = longitude;
        this.latitude = latitude;
        this.marketingType = marketingType;
        this.ip = ip;

        this.customer = customer;
        this.deviceDTO = deviceDTO;

    }

    public String getDeviceSign() {
        return deviceSign;
    }

    public void setDeviceSign(String deviceSign) {
        this.deviceSign = deviceSign;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public MarketingType getMarketingType() {
        return marketingType;
    }

    public void setMarketingType(MarketingType marketingType) {
        this.marketingType = marketingType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public DeviceDTO getDeviceDTO() {
        return deviceDTO;
    }

    public void setDeviceDTO(DeviceDTO deviceDTO) {
        this.deviceDTO = deviceDTO;
    }

    public HashMap getMetadata() {
        return metadata;
    }

    /**
     * Stores the caller's map by reference, so later changes to that map show up here.
     */
    public void setMetadata(HashMap metadata) {
        this.metadata = metadata;
    }

    /**
     * Replaces rather than merges, so any metadata set earlier is discarded. For example,
     * setMetadata with two entries followed by setTeaserMetadata(true) leaves one entry,
     * teaser_max_loaded=true.
     */
    public void setTeaserMetadata(boolean isTeaserMaxLoaded){

        metadata = new HashMap<String,Boolean>();
        // The boolean is autoboxed to a Boolean value in the map.
        metadata.put("teaser_max_loaded",isTeaserMaxLoaded);
    }

}
