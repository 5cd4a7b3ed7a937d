/*
 * Carries a comment text, a Feeling value and an item string. Each setter returns this, so all
 * three can be set in one chained expression starting from new CommentDTO().
 */
package uk.garralix.common.network.request;

import uk.garralix.common.enums.Feeling;

public class CommentDTO {
    private String comment;
    private Feeling feeling;
    private String item;

    public String getComment() {
        return comment;
    }

    public CommentDTO setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public Feeling getFeeling() {
        return feeling;
    }

    public CommentDTO setFeeling(Feeling feeling) {
        this.feeling = feeling;
        return this;
    }

    public String getItem() {
        return item;
    }

    public CommentDTO setItem(String item) {
        this.item = item;
        return this;
    }
}
