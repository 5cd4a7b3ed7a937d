/*
 * RecyclerView adapter that inflates a slider row for each SliderItemModel and lets
 * SliderItemViewHolder.bind fill it.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.garralix.common.network.response.SliderItemModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.holder.SliderItemViewHolder;

public class SliderItemAdapter extends RecyclerView.Adapter<SliderItemViewHolder> {

    private Context context;
    private List<SliderItemModel> sliderItemModels = new ArrayList<>();

    public SliderItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stored by reference with no change notification. The count and the bound rows both read this
     * list, so edits to it show up after the RecyclerView is notified.
     */
    public void setSliderItemModels(List<SliderItemModel> sliderItemModels) {
        this.sliderItemModels = sliderItemModels;
    }

    @Override
    public SliderItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SliderItemViewHolder(this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_slider_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SliderItemViewHolder sliderItemViewHolder, int i) {
        // Row i binds sliderItemModels.get(i); indices run from 0 to getItemCount() - 1.
        sliderItemViewHolder.bind(this.sliderItemModels.get(i));
    }

    @Override
    public int getItemCount() {
        return this.sliderItemModels.size();
    }
}
