/*
 * Base list holder whose constructor looks up widgets and then attaches listeners, before bind is
 * ever called; subclasses supply all three steps.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import uk.garralix.visionflix.Main;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    protected CardView cardView;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // These run inside the super constructor, before any subclass field is assigned in that
        // subclass's own constructor body.
        initWidgets(itemView);
        setListeners(itemView);
    }

    public abstract void initWidgets(View view);

    public abstract void setListeners(View view);

    public abstract void bind(Object object);

    public String getString(int resourceId) {
        return Main.appContext.getString(resourceId);
    }
}
