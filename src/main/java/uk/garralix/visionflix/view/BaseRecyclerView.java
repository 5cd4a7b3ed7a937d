package uk.garralix.visionflix.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recycler view that switches visibility with a separate empty-state view.
 */
public class BaseRecyclerView extends RecyclerView {
    private View emptyView; //empty view

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //Set empty view
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;

        this.emptyView.setVisibility(VISIBLE); //show view

        setVisibility(GONE); //hide recycler view
    }

    //Set empty view visibility
    public void setEmptyViewVisibility(int visibility) {
        // setEmptyView must come first, or emptyView is null. A visible empty view hides the
        // list (GONE); otherwise the list is shown.
        emptyView.setVisibility(visibility);

        setVisibility(visibility == VISIBLE ? GONE : VISIBLE);
    }
}
