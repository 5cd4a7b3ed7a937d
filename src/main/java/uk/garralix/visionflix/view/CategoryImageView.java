/*
 * Image view bound to a category. setCategoryModel stores the model and at once loads its picture
 * with Picasso, using the static file URL built from the picture id, and shows the place_holder
 * drawable until the image arrives. Unlike the banner view, it applies no transformation and sets
 * no click behaviour.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.CategoryModel;
import uk.garralix.visionflix.R;

public class CategoryImageView extends BaseImageView {

    private CategoryModel categoryModel; //category model

    public CategoryImageView(Context context) {
        super(context);
    }

    public CategoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    /**
     * Returns this for chaining. The model must not be null, because the load reads its picture id
     * straight away.
     */
    public CategoryImageView setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;

        initCategoryImageView();

        return this;
    }

    //Load category picture
    private void initCategoryImageView() {
        //Load picture
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(categoryModel.getPictureId())).placeholder(R.drawable.place_holder).into(this);
    }

}
