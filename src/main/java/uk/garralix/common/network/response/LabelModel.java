/*
 * Adds a LabelStatus, null until setStatus is called; setStatus returns this for chaining.
 */
package uk.garralix.common.network.response;

import uk.garralix.common.enums.LabelStatus;

@SuppressWarnings("unused")
public class LabelModel extends BaseModel {

    private LabelStatus status;

    public LabelStatus getStatus() {
        return status;
    }

    public LabelModel setStatus(LabelStatus status) {
        this.status = status;
        return this;
    }
}
