/*
 * Shows an item's icon and subject in a row. On a tap, it opens the screen that matches the item's
 * base type. bind replaces the stored item, and the single click listener reads it at tap time.
 * Every branch serializes the item with Gson under "ITEM_MODEL" and pushes the new fragment onto
 * HomeActivity's current tab.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.fragment.CapsuleFragment;
import uk.garralix.visionflix.fragment.ItemDetailFragment;
import uk.garralix.visionflix.fragment.PosterFragment;
import uk.garralix.visionflix.fragment.TeaserFragment;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseTextView;

public class TagItemViewHolder extends BaseViewHolder {
    private BaseImageView itemImage;
    private BaseTextView itemName;
    /**
     * This is replaced on each bind, so a tap always acts on the item bound most recently.
     */
    private ItemModel itemModel;

    public TagItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object obj) {
        itemModel = (ItemModel) obj;
        // Picasso applies the app-wide transformation from Main before drawing the icon.
        Picasso.with(context)
                .load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon()))
                .transform(Main.getImageTransformation())
                .into(itemImage);
        itemName.setText(itemModel.getSubject());
    }

    @Override
    public void initWidgets(View itemView) {
        itemImage = itemView.findViewById(R.id.item_image);
        itemName = itemView.findViewById(R.id.item_name);
    }

    @Override
    public void setListeners(View itemView) {
        // The row layout must contain tag_item_layout, or findViewById returns null and this call
        // throws.
        itemView.findViewById(R.id.tag_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SOUND and VIDEO both open the teaser, IMAGE the poster screen, CAPSULE the
                // capsule screen and APP the app's detail screen. Other types do nothing, and a
                // null base type throws NullPointerException.
                switch (itemModel.getBaseType()) {
                    // The braces scope teaserFragment and bundle to this case, so the VIDEO case
                    // can declare the same names again.
                    case SOUND: {
                        TeaserFragment teaserFragment = new TeaserFragment();
                        Bundle bundle = new Bundle();
                        // The fragment gets the item as a JSON string in its arguments, not as an
                        // object.
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        teaserFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), teaserFragment, true, true);
                        break;
                    }
                    case VIDEO: {
                        TeaserFragment teaserFragment = new TeaserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        teaserFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), teaserFragment, true, true);
                        break;
                    }
                    // Without braces, this bundle is declared for the rest of the switch block.
                    // That is why CAPSULE and APP assign a new Bundle to it instead of declaring
                    // another one.
                    case IMAGE:
                        PosterFragment posterFragment = new PosterFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        posterFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), posterFragment, true, true);
                        break;
                    // bundle has to be assigned here before use, because jumping straight to this
                    // case skips the initializer in IMAGE.
                    case CAPSULE:
                        CapsuleFragment capsuleFragment = new CapsuleFragment();
                        bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        capsuleFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), capsuleFragment, true, true);
                        break;
                    case APP:
                        ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
                        bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        itemDetailFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), itemDetailFragment, true, true);
                        break;
                }
            }
        });
    }
}
