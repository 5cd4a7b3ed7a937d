/*
 * Shows an item's icon and subject in a row. When the row is tapped, it asks the service for the
 * item's file info before opening the teaser screen. If the answer carries data, a TeaserFragment
 * gets the tapped item as JSON under "ITEM_MODEL" and is pushed onto HomeActivity's current tab. A
 * null body or a network failure shows a connection-failed snackbar instead, and an answer without
 * data does nothing.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.common.enums.DialogType;
import uk.garralix.visionflix.fragment.TeaserFragment;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.dialog.MessageDialog;

public class SubItemViewHolder extends BaseViewHolder {
    private RoundedImageView itemImage;
    private BaseTextView itemName;
    private ItemModel itemModel;
    private MessageDialog messageDialog;

    public SubItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object obj) {
        itemModel = (ItemModel) obj;
        // Glide loads the full URL that BaseProvider.getStaticFileUrl builds from the item's icon
        // name.
        Glide.with(context)
                .load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon()))
                .into(itemImage);
        itemName.setText(itemModel.getSubject());
    }

    @Override
    public void initWidgets(View itemView) {
        itemImage = itemView.findViewById(R.id.item_image);
        itemName = itemView.findViewById(R.id.item_name);
        // The dialog is built once per holder, here, and stays the same across later binds.
        messageDialog = new MessageDialog(context, DialogType.MESSAGE);
    }

    @Override
    public void setListeners(View itemView) {
        itemView.findViewById(R.id.tag_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped item; the holder may show another one by the time the answer comes.
                final ItemModel tappedItem = itemModel;
                // The request uses the file of the item bound at tap time, and enqueue returns at
                // once while Retrofit calls back later.
                ServiceGenerator.createService(ServiceAPI.class)
                        .getFileInfo(itemModel.getFile())
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                ServiceResponse serviceResponse = (ServiceResponse) response.body();
                                // Retrofit gives a null body for a non-2xx HTTP status, so a
                                // failed status ends up here with the connection message.
                                if (serviceResponse == null) {
                                    // Any exception thrown while building or showing the snackbar
                                    // is dropped, so the callback ends quietly.
                                    try {
                                        SnackUtil.makeMessageSnackBar(itemImage, getString(R.string.connection_failed));
                                    } catch (Exception ignored) {
                                    }
                                    return;
                                }
                                // An answer whose data is null opens nothing and shows no message.
                                if (serviceResponse.getData() != null) {
                                    TeaserFragment teaserFragment = new TeaserFragment();
                                    Bundle bundle = new Bundle();
                                    // tappedItem is sent rather than itemModel, so the fragment
                                    // gets the item that was tapped even if the holder was rebound
                                    // meanwhile.
                                    bundle.putString("ITEM_MODEL", new Gson().toJson(tappedItem));
                                    // The casts below need context to be a HomeActivity, or they
                                    // throw ClassCastException.
                                    teaserFragment.setArguments(bundle);
                                    ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(),
                                            teaserFragment, true, true);
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                try {
                                    SnackUtil.makeMessageSnackBar(itemImage, getString(R.string.connection_failed));
                                } catch (Exception ignored) {
                                }
                            }
                        });
            }
        });
    }

    /**
     * true shows the message dialog and false hides it.
     */
    private void progressVisibility(boolean flag) {
        if (flag) {
            messageDialog.show();
        } else {
            messageDialog.hide();
        }
    }
}
