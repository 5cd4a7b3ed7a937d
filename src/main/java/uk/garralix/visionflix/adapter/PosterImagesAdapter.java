/*
 * RecyclerView adapter that shows a list of image files, one PosterImagesViewHolder per file,
 * which fills each row from the File.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.holder.PosterImagesViewHolder;

public class PosterImagesAdapter extends RecyclerView.Adapter<PosterImagesViewHolder> {

    private Context context;
    private List<File> images = new ArrayList<>();

    public PosterImagesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so callers signal the change
     * themselves.
     */
    public void setImages(List<File> images) {
        this.images = images;
    }

    @Override
    public PosterImagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the preview file row layout, so PosterImagesViewHolder relies on the views
        // defined in view_holder_item_preview_file.
        return new PosterImagesViewHolder(
                this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_item_preview_file, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PosterImagesViewHolder posterImagesViewHolder, int i) {
        posterImagesViewHolder.bind(this.images.get(i));
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }
}
