/*
 * RecyclerView adapter that inflates a category row for each CategoryModel and hands the model to
 * CategoryViewHolder.bind, which fills the row.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import uk.garralix.common.network.response.CategoryModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.holder.CategoryViewHolder;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private Context context;
    private ArrayList<CategoryModel> categoryModels = new ArrayList<>();

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, and no change is signalled from here. The RecyclerView only
     * shows the new rows once it is told the data changed.
     */
    public void setCategoryModels(ArrayList<CategoryModel> categoryModels) {
        this.categoryModels = categoryModels;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        // Position i indexes the current list directly, so the list must not shrink between
        // counting and binding.
        categoryViewHolder.bind(this.categoryModels.get(i));
    }

    @Override
    public int getItemCount() {
        return this.categoryModels.size();
    }
}
