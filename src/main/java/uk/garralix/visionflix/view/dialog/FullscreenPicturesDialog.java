/*
 * Shows preview files in a dialog as a horizontal list that snaps to one item at a time, over a
 * transparent window spanning the screen width. After construction, setPreviewFiles supplies the
 * files and the index to open at. Clicks on an item layout reach onViewClicked, which hands them
 * to a close listener held in a static field. Because the field is static, a listener set through
 * any instance is seen by every other, including a dialog built only to relay a click.
 */
package uk.garralix.visionflix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uk.garralix.common.network.response.PreviewFileModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.ItemPreviewFileFullscreenAdapter;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseRecyclerView;

public class FullscreenPicturesDialog extends Dialog implements ViewHolderItemClickInterface {

    public static Dialog dialog;
    private BaseRecyclerView recyclerPictures;
    private RecyclerView.LayoutManager layoutManager;
    private ItemPreviewFileFullscreenAdapter itemPreviewFileFullscreenAdapter;
    private BaseImageView imgLeftArrow, imgRightArrow;
    private List<PreviewFileModel> previewFileModels;
    private static FullscreenPictureDialogInterface fullscreenPictureDialogInterface;


    public FullscreenPicturesDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_fullscreen_pictures);

        recyclerPictures = findViewById(R.id.recycler_pictures);
        imgLeftArrow = findViewById(R.id.img_left_arrow);
        imgRightArrow = findViewById(R.id.img_right_arrow);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);

        recyclerPictures.setLayoutManager(layoutManager);

        // After a fling, the snap helper settles the nearest picture in place, so the list stops
        // on whole items.
        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerPictures);

        itemPreviewFileFullscreenAdapter = new ItemPreviewFileFullscreenAdapter(getContext());

        // Width fills the screen and height wraps the content; the transparent background leaves
        // only the layout's own drawing visible.
        if (getWindow() != null){
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Takes the files and the index of the one to show first, such as 2 to open on the third
     * picture; the jump is immediate, with no scroll animation.
     */
    public void setPreviewFiles(List<PreviewFileModel> previewFileModels, int position) {
        this.previewFileModels = previewFileModels;
        itemPreviewFileFullscreenAdapter.setPreviewFiles(this.previewFileModels);
        recyclerPictures.setAdapter(itemPreviewFileFullscreenAdapter);
        recyclerPictures.scrollToPosition(position);
        recyclerPictures.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewClicked(View view) {
        // Only a view with the layout_item id closes the viewer; the listener must already be set,
        // as it is read without a null check.
        if (view.getId() == R.id.layout_item) {
            fullscreenPictureDialogInterface.onClose();
        }
    }

    public void setOnCloseListener(FullscreenPictureDialogInterface fullscreenPictureDialogInterface) {
        this.fullscreenPictureDialogInterface = fullscreenPictureDialogInterface;
    }
}
