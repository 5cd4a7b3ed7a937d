/*
 * Holds one subscription's state: an active flag, a creation time, an optional expiry and the
 * SubMediaType it covers. createdOn is a primitive long and reads 0 when unset, while expireDate
 * is boxed and reads null.
 */
package uk.garralix.common.network.response;

import uk.garralix.common.enums.SubMediaType;

public class SubscriptionModel extends BaseModel {
    private boolean active;
    private long createdOn;
    /**
     * The type is boxed so that a subscription with no expiry can be null. A caller that unboxes
     * getExpireDate() into a long gets a NullPointerException in that case.
     */
    private Long expireDate;
    private SubMediaType subMediaType;

    public boolean isActive() {
        return active;
    }

    public SubscriptionModel setActive(boolean active) {
        this.active = active;
        return this;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public SubscriptionModel setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
        return this;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    /**
     * The parameter is a primitive long that is autoboxed on assignment. This setter can therefore
     * give expireDate a value but can never set it back to null.
     */
    public SubscriptionModel setExpireDate(long expireDate) {
        this.expireDate = expireDate;
        return this;
    }

    public SubMediaType getSubMediaType() {
        return subMediaType;
    }

    public SubscriptionModel setSubMediaType(SubMediaType subMediaType) {
        this.subMediaType = subMediaType;
        return this;
    }
}
