/*
 * Passes one slider entry to a SliderImageView and leaves all drawing to that view. initWidgets
 * finds the view, and bind casts the bound object to SliderItemModel and hands it over.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.view.View;

import uk.garralix.common.network.response.SliderItemModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.SliderImageView;

public class SliderItemViewHolder extends BaseViewHolder {
    private SliderImageView slider;
    private SliderItemModel sliderItemModel;

    public SliderItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object obj) {
        // An object of any other type makes this cast throw ClassCastException.
        sliderItemModel = (SliderItemModel) obj;
        slider.setSliderItemModel(sliderItemModel);
    }

    @Override
    public void initWidgets(View itemView) {
        slider = itemView.findViewById(R.id.slider);
    }

    @Override
    public void setListeners(View itemView) {

    }
}
