/*
 * Placeholder holder with no widgets, listeners or binding, so its row shows the inflated layout
 * unchanged.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.view.View;

public class EmptyViewHolder extends BaseViewHolder {
    public EmptyViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view) {

    }

    @Override
    public void setListeners(View view) {

    }

    @Override
    public void bind(Object object) {

    }
}
