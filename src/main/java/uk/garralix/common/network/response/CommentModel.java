/*
 * A response model that adds a comment text and the commenting customer's ProfileModel to the
 * inherited id and name.
 */
package uk.garralix.common.network.response;

public class CommentModel extends BaseModel {

    private String comment;
    private ProfileModel customer;

    public String getComment() {
        return comment;
    }

    /**
     * Returns CommentModel, so a chain can go on to setCustomer.
     */
    public CommentModel setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public ProfileModel getCustomer() {
        return customer;
    }

    public CommentModel setCustomer(ProfileModel customer) {
        this.customer = customer;
        return this;
    }
}
