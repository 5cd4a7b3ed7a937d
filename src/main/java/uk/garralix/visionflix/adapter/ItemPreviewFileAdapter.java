/*
 * Lists preview files (pictures and videos) as rows, each bound by ItemPreviewFileViewHolder.
 * Tapping a picture opens a FullscreenPicturesDialog that holds only the pictures, starting at the
 * tapped one; tapping a video does nothing here. Videos are told apart by the first part of the
 * content type, before the slash. removeVideoPreviewFile filters both the full list and the prefix
 * before the tap, so the start index lines up with the filtered list.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.garralix.common.network.response.PreviewFileModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.dialog.FullscreenPictureDialogInterface;
import uk.garralix.visionflix.view.dialog.FullscreenPicturesDialog;
import uk.garralix.visionflix.view.holder.ItemPreviewFileViewHolder;

public class ItemPreviewFileAdapter extends RecyclerView.Adapter<ItemPreviewFileViewHolder> {

    private Context context;
    /**
     * Holds the dialog most recently opened by a tap, so the close listener can dismiss it; each
     * tap on a picture replaces it.
     */
    private FullscreenPicturesDialog fullscreenPicturesDialog;
    private List<PreviewFileModel> previewFileModels = new ArrayList<>();

    public ItemPreviewFileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stored by reference without notifying the RecyclerView, and the click handlers read this
     * same list when a row is tapped.
     */
    public void setPreviewFiles(List<PreviewFileModel> previewFileModels) {
        this.previewFileModels = previewFileModels;
    }

    @Override
    public ItemPreviewFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemPreviewFileViewHolder(this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_item_preview_file, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemPreviewFileViewHolder itemPreviewFileViewHolder, final int position) {

        itemPreviewFileViewHolder.bind(this.previewFileModels.get(position));

        // A listener is set on every bind, replacing the earlier one, and it captures the position
        // it was bound for.
        itemPreviewFileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content type is split on "/" and its first part is checked, so "image/jpeg"
                // gives "image" and opens the dialog, while "video/mp4" gives "video" and the tap
                // is ignored.
                if (!previewFileModels.get(position).getContentType().split("/")[0].equals("video")) {
                    // Example: for files [image, video, image] and a tap on position 2, the prefix
                    // [image, video] filters to size 1, so the dialog gets [image, image] and
                    // starts at index 1.
                    fullscreenPicturesDialog = new FullscreenPicturesDialog(context);
                    // The dialog shows pictures only, so the start index counts the pictures
                    // before the tapped one.
                    fullscreenPicturesDialog.setPreviewFiles(
                            removeVideoPreviewFile(previewFileModels),
                            removeVideoPreviewFile(previewFileModels.subList(0, position)).size());
                    // Closing the dialog dismisses the instance kept in the field, which is the
                    // one just shown.
                    fullscreenPicturesDialog.setOnCloseListener(new FullscreenPictureDialogInterface() {
                        @Override
                        public void onClose() {
                            fullscreenPicturesDialog.dismiss();
                        }
                    });
                    fullscreenPicturesDialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.previewFileModels.size();
    }

    /**
     * Returns a copy of the given list without its video entries; the given list is left as it is.
     */
    private List<PreviewFileModel> removeVideoPreviewFile(List<PreviewFileModel> previewFileModels) {
        previewFileModels = new ArrayList<>(previewFileModels);
        // Example: [video, video, image] removes index 0, steps back, removes the new index 0
        // again, then keeps the image, leaving [image].
        for (int i=0; i < previewFileModels.size(); i++) {
            if (previewFileModels.get(i).getContentType().split("/")[0].equals("video")) {
                previewFileModels.remove(i);
                // stay on this index, the next element has shifted into it
                i--;
            }
        }

        return previewFileModels;
    }
}
