/*
 * RecyclerView adapter that inflates a tag item row for each ItemModel and lets
 * TagItemViewHolder.bind fill it.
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
import uk.garralix.visionflix.view.holder.TagItemViewHolder;

public class TagItemAdapter extends RecyclerView.Adapter<TagItemViewHolder> {

    private Context context;
    private List<ItemModel> itemModels = new ArrayList<>();

    public TagItemAdapter(Context context) {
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
    public TagItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TagItemViewHolder(
                this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_tag_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(TagItemViewHolder tagItemViewHolder, int i) {
        // Row i shows itemModels.get(i); the count comes from the same list.
        tagItemViewHolder.bind(this.itemModels.get(i));
    }

    @Override
    public int getItemCount() {
        return this.itemModels.size();
    }
}
