/*
 * Shows one preview file full screen inside FullscreenPicturesDialog's list: images load at nearly
 * the device height, and videos hide the picture. A tap on the item layout outside the picture
 * closes the viewer through the shared static close listener.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.PreviewFileModel;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.VideoPlayerActivity;
import uk.garralix.visionflix.util.DeviceInchesUtil;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.dialog.FullscreenPicturesDialog;
import uk.garralix.visionflix.view.dialog.ViewHolderItemClickInterface;

public class ItemPreviewFileFullscreenViewHolder extends BaseViewHolder {

    private BaseImageView imgPicture;
    private PreviewFileModel previewFileModel;
    private LinearLayout layoutItem;
    /**
     * Shadows the base class field and is assigned only after the super constructor returns, so it
     * is null during initWidgets and setListeners but set before any click or bind.
     */
    private Context context;
    private ViewHolderItemClickInterface viewHolderItemClickInterface;
    private DeviceInchesUtil deviceInchesUtil;


    public ItemPreviewFileFullscreenViewHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
    }

    @Override
    public void initWidgets(View view) {
        imgPicture = view.findViewById(R.id.img_picture);
        layoutItem = view.findViewById(R.id.layout_item);
        ViewGroup.LayoutParams layoutParams = imgPicture.getLayoutParams();
        // Height is the device height in pixels less 15, so 1920 gives 1905;
        // Main.deviceHeightInPixel must be set before any holder is built, as this runs in the
        // constructor.
        layoutParams.height = Main.deviceHeightInPixel - 15;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        imgPicture.setLayoutParams(layoutParams);
    }

    @Override
    public void setListeners(View view) {

        // An empty listener still makes the picture clickable, so taps on it are consumed and
        // never reach layoutItem's close handler.
        imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                       // A fresh dialog is built only to relay the click and is never shown; its
                       // onViewClicked matches the layout_item id and calls the static close
                       // listener.
                       viewHolderItemClickInterface = new FullscreenPicturesDialog(context);
                       viewHolderItemClickInterface.onViewClicked(layoutItem);
            }
        });
    }


    @Override
    public void bind(Object object) {
        previewFileModel = (PreviewFileModel) object;

        // The first MIME segment is the top-level type, so "image/png" gives "image". A null or
        // other type leaves the views unchanged. An image shows the picture again, as a recycled
        // holder may have hidden it for a video.
        if (previewFileModel.getContentType() != null && previewFileModel.getContentType().split("/")[0].equals("image")) {
            imgPicture.setVisibility(View.VISIBLE);
            Picasso.with(context).load(BaseProvider.getStaticFileUrl(previewFileModel.getId()))
                    .transform(Main.getImageTransformation())
                    .transform(Main.getImageTransformation())
                    .into(imgPicture);
        } else if (previewFileModel.getContentType() != null && previewFileModel.getContentType().split("/")[0].equals("video")) {
            imgPicture.setVisibility(View.GONE);
        }

    }

    /**
     * Opens VideoPlayerActivity with the file id under the PREVIEW_FILE extra.
     */
    private void playPreviewFile(String previewFileId) {

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("PREVIEW_FILE", previewFileId);
        context.startActivity(intent);
    }
}
