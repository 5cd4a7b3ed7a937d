/*
 * Carries app update data: the latest version code, whether a new version is available, whether
 * the update is forced, and an appFile string. Setters return this for chaining; unset booleans
 * read false and lastVersionCode reads 0.
 */
package uk.garralix.common.network.response;

@SuppressWarnings("unused")
public class AppUpdateModel extends BaseModel {

    private int lastVersionCode;
    /**
     * Stored apart from newVersionAvailable, and nothing here stops forceUpdate being true while
     * newVersionAvailable is false.
     */
    private boolean forceUpdate;
    private boolean newVersionAvailable;
    private String appFile;

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public AppUpdateModel setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
        return this;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public AppUpdateModel setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }

    public AppUpdateModel setNewVersionAvailable(boolean newVersionAvailable) {
        this.newVersionAvailable = newVersionAvailable;
        return this;
    }

    public String getAppFile() {
        return appFile;
    }

    public AppUpdateModel setAppFile(String appFile) {
        this.appFile = appFile;
        return this;
    }
}
