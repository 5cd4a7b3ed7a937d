/*
 * Shows a tag's name above a horizontal list of its items. Each bind builds a new horizontal
 * LinearLayoutManager and a new TagItemAdapter from tagModel.getItems(), and installs both on the
 * inner RecyclerView.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import uk.garralix.common.network.response.TagModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.TagItemAdapter;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.BaseTextView;

public class TagViewHolder extends BaseViewHolder {
    private BaseRecyclerView recyclerView;
    private TagModel tagModel;
    private BaseTextView title;
    private LinearLayout titleLayout;

    public TagViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View itemView) {
        recyclerView = itemView.findViewById(R.id.recycler_view);
        title = itemView.findViewById(R.id.title);
        titleLayout = itemView.findViewById(R.id.title_layout);
    }

    @Override
    public void bind(Object obj) {
        this.tagModel = (TagModel) obj;
        // A new layout manager on every bind means a recycled row starts its list from the
        // beginning.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        TagItemAdapter tagItemAdapter = new TagItemAdapter(context);
        tagItemAdapter.setItemModels(tagModel.getItems());
        // With nested scrolling off, swiping the inner list does not pass scroll events to an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // This tells RecyclerView that its own size does not depend on the adapter's content.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(tagItemAdapter);
        title.setText(tagModel.getName());
    }

    @Override
    public void setListeners(View itemView) {
    }
}
