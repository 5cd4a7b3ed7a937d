/*
 * RecyclerView adapter that inflates a sub-item row for each ItemModel and lets
 * SubItemViewHolder.bind fill it.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.garralix.common.network.response.ItemModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.holder.SubItemViewHolder;

public class SubItemAdapter extends RecyclerView.Adapter<SubItemViewHolder> {

    private Context context;
    private List<ItemModel> itemModels = new ArrayList<>();

    public SubItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored by reference without notifying the RecyclerView, so the caller triggers
     * the redraw.
     */
    public void setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    @Override
    public SubItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SubItemViewHolder(this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_sub_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SubItemViewHolder subItemViewHolder, int i) {
        // Row i shows itemModels.get(i); the count comes from the same list.
        subItemViewHolder.bind(this.itemModels.get(i));
    }

    @Override
    public int getItemCount() {
        return this.itemModels.size();
    }
}
