package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kingfisher.easyviewindicator.RecyclerViewIndicator;

import uk.garralix.common.network.response.SliderModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.SliderItemAdapter;
import uk.garralix.visionflix.view.BaseRecyclerView;

/**
 * Horizontal carousel of slides that snaps to one slide, with a dot indicator for the slide left
 * at rest.
 */
public class SliderViewHolder extends BaseViewHolder {
    private BaseRecyclerView recyclerView;
    private SliderModel sliderModel;
    private RecyclerViewIndicator recyclerViewIndicator;

    public SliderViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View itemView) {
        recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerViewIndicator = itemView.findViewById(R.id.circleIndicator);
    }

    @Override
    public void bind(Object obj) {
        sliderModel = (SliderModel) obj;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        SliderItemAdapter sliderItemAdapter = new SliderItemAdapter(context);
        sliderItemAdapter.setSliderItemModels(sliderModel.getSliderItems());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(sliderItemAdapter);

        // Clearing the fling listener must come first. A LinearSnapHelper installs itself as the
        // fling listener, and attaching a new one throws IllegalStateException while another is
        // set. That happens when a recycled holder is bound again. The scroll listeners of the
        // last bind (its snap helper's and the one added below) go too, so they don't pile up.
        recyclerView.setOnFlingListener(null);
        recyclerView.clearOnScrollListeners();
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerViewIndicator.setRecyclerView(recyclerView);
        // The dot count comes from the same list given to the adapter, and the indicator starts on
        // the first dot.
        recyclerViewIndicator.setItemCount(sliderModel.getSliderItems().size());
        recyclerViewIndicator.setCurrentPosition(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The indicator moves only once scrolling settles, not during a swipe. If no slide
                // is fully visible the position is -1 (NO_POSITION).
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleViewPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    recyclerViewIndicator.setCurrentPosition(firstVisibleViewPosition);
                }
            }
        });
    }

    @Override
    public void setListeners(View itemView) {

    }
}
