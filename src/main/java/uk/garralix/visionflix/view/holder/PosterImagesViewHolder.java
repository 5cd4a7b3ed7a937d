/*
 * Shows one image file in a row and, when it is tapped, opens the same file in a full-screen
 * dialog. bind stores the File and has Picasso draw it into the row's image view. The click
 * listener reads that stored File when the tap happens, so it shows whatever file was bound last.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.io.File;

import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.CustomDialogUtil;
import uk.garralix.visionflix.view.BaseImageView;

public class PosterImagesViewHolder extends BaseViewHolder {
    private BaseImageView imgPicture;
    private File picture;
    private CustomDialogUtil customDialogUtil;
    private Context context;

    public PosterImagesViewHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
    }

    @Override
    public void bind(Object obj) {
        picture = (File) obj;
        Picasso.with(context)
                .load(picture)
                .transform(Main.getImageTransformation()).transform(Main.getImageTransformation())
                .into(imgPicture);
    }

    @Override
    public void initWidgets(View itemView) {
        // bind and setListeners both use imgPicture, so this lookup has to run before either of
        // them.
        imgPicture = itemView.findViewById(R.id.img_picture);
    }

    @Override
    public void setListeners(View itemView) {
        imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog, and the field keeps only the latest one.
                customDialogUtil = new CustomDialogUtil(context);
                // The content view has to be set before the findViewById below, or that lookup
                // finds no image view.
                customDialogUtil.getDialog().setContentView(R.layout.layout_fullscreen_picture);
                Picasso.with(context)
                        .load(picture)
                        .into((BaseImageView) customDialogUtil.getDialog().findViewById(R.id.img_picture));
                customDialogUtil.show();
            }
        });
    }
}
