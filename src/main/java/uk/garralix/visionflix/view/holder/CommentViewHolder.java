/*
 * Shows one comment with its author's first name, falling back to a placeholder string when there
 * is no name.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.view.View;

import uk.garralix.common.network.response.CommentModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseTextView;

public class CommentViewHolder extends BaseViewHolder {

    private CommentModel commentModel;
    private BaseTextView lblCustomerName;
    private BaseTextView lblComment;
    private BaseImageView imgFeeling;

    public CommentViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view) {
        lblCustomerName = view.findViewById(R.id.lbl_customer_name);
        lblComment = view.findViewById(R.id.lbl_comment);
        imgFeeling = view.findViewById(R.id.img_feeling);
    }

    @Override
    public void setListeners(View view) {

    }

    @Override
    public void bind(Object object) {
        // The bound object must be a CommentModel.
        commentModel = (CommentModel) object;

        // A null first name and an empty one both count as missing, so a customer whose firstName
        // is "" is shown under the unnamed string; getCustomer must not return null.
        if (commentModel.getCustomer().getFirstName() == null
                || commentModel.getCustomer().getFirstName().equals("")) {

            lblCustomerName.setText(getString(R.string.unnamed));

        } else {

            lblCustomerName.setText(commentModel.getCustomer().getFirstName());
        }

        lblComment.setText(commentModel.getComment());
    }
}
