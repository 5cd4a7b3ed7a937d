/*
 * Drives a mixed feed from two lists. When vitrinItemModels has entries, each row is a banner,
 * slider, tag or category block, chosen by the first non-null part of the entry, checked in that
 * order. A null entry falls back to the item at the same index, if there is one. With no vitrin
 * entries, each row is a plain item. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder repeats the same checks in the same order before
 * casting. So a change to one of these checks has to be made in both places, or a cast fails.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.response.VitrinItemModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.holder.BannerViewHolder;
import uk.garralix.visionflix.view.holder.EmptyViewHolder;
import uk.garralix.visionflix.view.holder.ItemViewHolder;
import uk.garralix.visionflix.view.holder.SliderViewHolder;
import uk.garralix.visionflix.view.holder.TagViewHolder;
import uk.garralix.visionflix.view.holder.VitrinCategoryViewHolder;

public class VitrinAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder sends 6, and any code not
     * listed, to the empty holder.
     */
    private final int VIEW_TYPE_BANNER = 1;
    private final int VIEW_TYPE_SLIDER = 2;
    private final int VIEW_TYPE_TAG = 3;
    private final int VIEW_TYPE_VITRIN_CATEGORY = 4;
    private final int VIEW_TYPE_ITEM = 5;
    private final int VIEW_TYPE_EMPTY = 6;

    private Context context;
    private List<VitrinItemModel> vitrinItemModels = new ArrayList<>();
    private List<ItemModel> itemModels = new ArrayList<>();

    public VitrinAdapter(Context context) {
        this.context = context;
    }

    /**
     * onBindViewHolder and getItemCount call isEmpty on this list without a null check, so it must
     * not be set to null.
     */
    public void setVitrinItemModels(List<VitrinItemModel> vitrinItemModels) {
        this.vitrinItemModels = vitrinItemModels;
    }

    public void setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Each case inflates the layout that its holder's bind expects; the row's type is decided
        // earlier by getItemViewType.
        switch (viewType) {
            case VIEW_TYPE_BANNER:
                return new BannerViewHolder(
                        this.context,
                        LayoutInflater.from(this.context).inflate(R.layout.view_holder_banner, viewGroup, false));

            case VIEW_TYPE_SLIDER:
                return new SliderViewHolder(
                        this.context,
                        LayoutInflater.from(this.context).inflate(R.layout.view_holder_slider, viewGroup, false));

            case VIEW_TYPE_TAG:
                return new TagViewHolder(
                        this.context,
                        LayoutInflater.from(this.context).inflate(R.layout.view_holder_tag, viewGroup, false));

            case VIEW_TYPE_VITRIN_CATEGORY:
                return new VitrinCategoryViewHolder(
                        this.context,
                        LayoutInflater.from(this.context).inflate(R.layout.view_holder_vitrin_category, viewGroup, false));

            case VIEW_TYPE_ITEM:
                return new ItemViewHolder(
                        this.context,
                        LayoutInflater.from(this.context).inflate(R.layout.view_holder_item, viewGroup, false));

            default:
                return new EmptyViewHolder(
                        this.context,
                        LayoutInflater.from(this.context).inflate(R.layout.view_holder_empty, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Same test as getItemViewType, so a row reaching this branch was given the item or empty
        // type, and only item rows are cast and bound.
        if (this.vitrinItemModels.isEmpty() || this.vitrinItemModels.get(i) == null) {
            // With no item loaded at this position the row gets the empty type and is left unbound.
            if (i < this.itemModels.size()) {
                ((ItemViewHolder) viewHolder).bind(this.itemModels.get(i));
            }
        }
        else {
            // The order banner, slider, tag, categories matches getItemViewType. An entry with
            // both a banner and a slider got the banner type, so binding the banner is the only
            // cast that matches its holder.
            if (this.vitrinItemModels.get(i).getBanner() != null) {
                ((BannerViewHolder) viewHolder).bind(this.vitrinItemModels.get(i).getBanner());
            }
            else if (this.vitrinItemModels.get(i).getSlider() != null) {
                ((SliderViewHolder) viewHolder).bind(this.vitrinItemModels.get(i).getSlider());
            }
            else if (this.vitrinItemModels.get(i).getTag() != null) {
                ((TagViewHolder) viewHolder).bind(this.vitrinItemModels.get(i).getTag());
            }
            else if (this.vitrinItemModels.get(i).getCategories() != null) {
                ((VitrinCategoryViewHolder) viewHolder).bind(this.vitrinItemModels.get(i).getCategories());
            }
            else {
                ((EmptyViewHolder) viewHolder).bind(null);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry falls to the else branch. With an item loaded at the same position it
        // becomes an item row, otherwise an empty row.
        if (this.vitrinItemModels != null && !this.vitrinItemModels.isEmpty() &&
                this.vitrinItemModels.get(position) != null) {

            // The first non-null part wins. Example: an entry with a tag and categories becomes a
            // tag row, and its categories are not shown.
            if (this.vitrinItemModels.get(position).getBanner() != null) {
                return VIEW_TYPE_BANNER;
            }
            else if (this.vitrinItemModels.get(position).getSlider() != null) {
                return VIEW_TYPE_SLIDER;
            }
            else if (this.vitrinItemModels.get(position).getTag() != null) {
                return VIEW_TYPE_TAG;
            }
            else if (this.vitrinItemModels.get(position).getCategories() != null) {
                return VIEW_TYPE_VITRIN_CATEGORY;
            }
            else {
                return VIEW_TYPE_EMPTY;
            }
        }
        else {
            // Example: with vitrin entries [banner, null, tag] and 5 items, position 1 becomes an
            // item row bound to itemModels.get(1).
            if (position < this.itemModels.size()) {
                return VIEW_TYPE_ITEM;
            }

            return VIEW_TYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        // The vitrin list decides the count whenever it has entries. Example: 3 vitrin entries and
        // 10 items give 3 rows, and items appear only at null vitrin positions.
        if (!this.vitrinItemModels.isEmpty()) {
            return this.vitrinItemModels.size();
        }

        if (!this.itemModels.isEmpty()) {
            return this.itemModels.size();
        }

        // With both lists empty the feed shows no rows.
        return 0;
    }
}
