/*
 * RecyclerView adapter that inflates the fullscreen preview row layout for each PreviewFileModel
 * and hands the model to ItemPreviewFileFullscreenViewHolder.bind for display.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.garralix.common.network.response.PreviewFileModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.holder.ItemPreviewFileFullscreenViewHolder;

public class ItemPreviewFileFullscreenAdapter extends RecyclerView.Adapter<ItemPreviewFileFullscreenViewHolder> {

    private Context context;
    private List<PreviewFileModel> previewFileModels = new ArrayList<>();

    public ItemPreviewFileFullscreenAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stored by reference with no change notification, so set it before the adapter is attached,
     * or notify the RecyclerView afterwards.
     */
    public void setPreviewFiles(List<PreviewFileModel> previewFileModels) {
        this.previewFileModels = previewFileModels;
    }

    @Override
    public ItemPreviewFileFullscreenViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemPreviewFileFullscreenViewHolder(this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_item_preview_file_fullscreen, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemPreviewFileFullscreenViewHolder itemPreviewFileFullscreenViewHolder, int position) {
        // Binds whatever entry sits at the position; unlike ItemPreviewFileAdapter, no content
        // type is checked, so video entries are bound here too.
        itemPreviewFileFullscreenViewHolder.bind(this.previewFileModels.get(position));
    }

    @Override
    public int getItemCount() {
        return this.previewFileModels.size();
    }
}
