/*
 * Shows one preview file in a list: images load into the picture, and videos show a play control
 * instead. Tapping play on a video asks the file-info service about the file asynchronously.
 * Depending on where the file is stored, it then opens a local player with the file's URL or a web
 * view with Vimeo embed HTML. A null response body, null data and network failures each end in a
 * snackbar message anchored on the play control.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.FileModel;
import uk.garralix.common.network.response.PreviewFileModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.VideoPlayerActivity;
import uk.garralix.visionflix.activity.VimeoWebViewActivity;
import uk.garralix.visionflix.util.CustomDialogUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseImageView;

public class ItemPreviewFileViewHolder extends BaseViewHolder {

    private BaseImageView imgPicture;
    private PreviewFileModel previewFileModel;
    private LinearLayout layoutPlay, layoutItem;
    /**
     * Shadows the base field and is assigned after the super constructor, so it is null during
     * initWidgets and setListeners but set before any click or bind.
     */
    private Context context;
    private CustomDialogUtil customDialogUtil;


    public ItemPreviewFileViewHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
    }

    @Override
    public void initWidgets(View view) {
        imgPicture = view.findViewById(R.id.img_picture);
        layoutPlay = view.findViewById(R.id.layout_play_preview);
        layoutItem = view.findViewById(R.id.layout_item);

    }

    @Override
    public void setListeners(View view) {

        // An empty listener still makes the row clickable, so taps on it are consumed without
        // effect.
        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layoutPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the video check from bind; unlike bind, this splits the content type
                // without a null check, so it must be non-null here.
                if (previewFileModel.getContentType().split("/")[0].equals("video")) {
                    playPreviewFile(previewFileModel.getId());
                }
            }
        });
    }


    @Override
    public void bind(Object object) {
        previewFileModel = (PreviewFileModel) object;

        // The MIME top-level type picks the display, so "video/mp4" gives "video". A null type
        // changes nothing. A recycled holder may come from either kind, so each sets both views.
        if (previewFileModel.getContentType() != null && previewFileModel.getContentType().split("/")[0].equals("image")) {
            layoutPlay.setVisibility(View.GONE);
            imgPicture.setVisibility(View.VISIBLE);
            Picasso.with(context).load(BaseProvider.getStaticFileUrl(previewFileModel.getId()))
                    .transform(Main.getImageTransformation())
                    .transform(Main.getImageTransformation())
                    .into(imgPicture);

        } else if (previewFileModel.getContentType() != null && previewFileModel.getContentType().split("/")[0].equals("video")) {
            layoutPlay.setVisibility(View.VISIBLE);
            imgPicture.setVisibility(View.GONE);
        }
    }

    private void playPreviewFile(String previewFileId) {
        // The play control is the anchor for any snackbar the request shows.
        playVideo(layoutPlay, previewFileId);
    }

    private void playVideo(View view, String fileId) {

        // Retrofit's enqueue runs the call off the main thread and, on Android, delivers the
        // callback on the main thread, so activities can be started from it.
        ServiceGenerator.createService(ServiceAPI.class).getFileInfo(fileId).enqueue(new Callback<ServiceResponse<FileModel>>() {
            @Override
            public void onResponse(Call<ServiceResponse<FileModel>> call, Response<ServiceResponse<FileModel>> response) {

                // A null body, as Retrofit gives for a non-2xx reply, shows connection_failed and
                // stops.
                ServiceResponse<FileModel> fileModelServiceResponse = response.body();

                if (fileModelServiceResponse == null) {
                    // Any exception while showing the snackbar is swallowed, so a failed message
                    // cannot crash the callback.
                    try {
                        SnackUtil.makeMessageSnackBar(view, getString(R.string.connection_failed));
                    } catch (Exception ignored) {
                    }

                    return;
                }

                if (fileModelServiceResponse.getData() != null &&
                        !fileModelServiceResponse.getData().equals("")) {

                    // LOCAL plays the file's URL in VideoPlayerActivity, and VIMEO passes the
                    // embedHtml metadata entry to VimeoWebViewActivity; any other store type does
                    // nothing.
                    switch (fileModelServiceResponse.getData().getStoreType()) {

                        case LOCAL: {
                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                            intent.putExtra("URL", fileModelServiceResponse.getData().getUrl());
                            context.startActivity(intent);
                            break;
                        }
                        case VIMEO: {

                            Intent intent = new Intent(context, VimeoWebViewActivity.class);
                            // The embedHtml metadata value must be a String for this cast to
                            // succeed.
                            intent.putExtra("VIMEO_IFRAME", (String) fileModelServiceResponse.getData().getMetadata().get("embedHtml"));
                            context.startActivity(intent);
                            break;
                        }
                    }
                } else {

                    // Null data shows the cdn_failed message instead.
                    try {
                        SnackUtil.makeMessageSnackBar(view, getString(R.string.cdn_failed));
                    } catch (Exception ignored) {
                    }
                }

            }

            @Override
            public void onFailure(Call<ServiceResponse<FileModel>> call, Throwable t) {
                // A network or conversion failure shows the same connection_failed message as a
                // null body.
                try {
                    SnackUtil.makeMessageSnackBar(view, getString(R.string.connection_failed));
                } catch (Exception ignored) {
                }
            }
        });
    }
}
