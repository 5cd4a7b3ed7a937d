/*
 * Shows a category's image and name, and on a tap opens a VitrinFragment for that category on the
 * current tab of the hosting HomeActivity.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import uk.garralix.common.network.response.CategoryModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.fragment.VitrinFragment;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.CategoryImageView;

public class CategoryViewHolder extends BaseViewHolder {

    private CategoryModel categoryModel;
    private BaseTextView lblCategory;
    private CategoryImageView category;

    public CategoryViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object object) {
        // A CategoryModel is expected; the image view gets the whole model and the label gets only
        // its name.
        categoryModel = (CategoryModel) object;
        category.setCategoryModel(categoryModel);
        lblCategory.setText(categoryModel.getName());
    }

    @Override
    public void initWidgets(View view) {
        lblCategory = view.findViewById(R.id.lbl_category);
        category = view.findViewById(R.id.category);
    }

    @Override
    public void setListeners(View view) {
        // Attached once at construction, the listener reads categoryModel when tapped, so it acts
        // on the most recently bound category; the context must be a HomeActivity for the casts to
        // hold.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VitrinFragment vitrinFragment = new VitrinFragment();
                Bundle bundle = new Bundle();
                // The fragment receives the category id under the PARENT_ID key.
                bundle.putString("PARENT_ID", categoryModel.getId());
                vitrinFragment.setArguments(bundle);
                ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), vitrinFragment, true, true);
            }
        });
    }
}
