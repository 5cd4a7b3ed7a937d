/*
 * Holds device details, namely OS type, OS version, model and serial number. They are filled
 * through the four-argument constructor or set one at a time.
 */
package uk.garralix.common.network.request;

import com.google.gson.annotations.SerializedName;

public class DeviceDTO {

    /**
     * Gson uses the lowercase keys ostype and osversion for these two fields instead of their
     * field names. The model and serialNumber fields keep their field names as keys.
     */
    @SerializedName("ostype")
    private String OSType;
    @SerializedName("osversion")
    private String OSVersion;

    private String model;
    private String serialNumber;

    /**
     * Leaves all four fields null for callers that fill them through setters.
     */
    public DeviceDTO(){

    }

    public DeviceDTO(String OSType, String OSVersion, String model, String serialNumber){
        this.OSType = OSType;
        this.OSVersion = OSVersion;
        this.model = model;
        this.serialNumber = serialNumber;
    }

    public String getOSType() {
        return OSType;
    }

    public void setOSType(String OSType) {
        this.OSType = OSType;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
