/*
 * Shows one item's icon and subject in a list. On a tap, it opens the fragment matching the item's
 * base type on the current tab of the hosting HomeActivity. Each fragment receives the whole
 * ItemModel, serialized to JSON by Gson, under the ITEM_MODEL key. The click listener is attached
 * once at construction and reads the field at tap time, so it acts on the most recently bound
 * item.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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

public class ItemViewHolder extends BaseViewHolder {

    private ItemModel itemModel;
    private BaseImageView itemImage;
    private BaseTextView itemName;
    private LinearLayout layout;

    public ItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view) {
        layout = view.findViewById(R.id.layout);
        itemImage = view.findViewById(R.id.item_image);
        itemName = view.findViewById(R.id.item_name);
    }

    @Override
    public void setListeners(View view) {

        // getBaseType must be non-null when tapped, since switching on a null enum throws
        // NullPointerException; the context must be a HomeActivity for the casts below.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SOUND and VIDEO both open TeaserFragment, IMAGE opens PosterFragment, CAPSULE
                // opens CapsuleFragment and APP opens ItemDetailFragment. Any other type does
                // nothing.
                switch (itemModel.getBaseType()) {
                    case SOUND:
                        // teaserFragment and bundle are declared here but scoped to the whole
                        // switch block, so later cases assign them afresh instead of redeclaring
                        // them.
                        TeaserFragment teaserFragment = new TeaserFragment();
                        Bundle bundle = new Bundle();
                        // The bundle carries the model as a JSON string, not the object itself, so
                        // later changes to itemModel do not reach the fragment.
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        teaserFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), teaserFragment, true, true);
                        break;
                    case VIDEO:
                        teaserFragment = new TeaserFragment();
                        bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        teaserFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), teaserFragment, true, true);
                        break;
                    case IMAGE:
                        PosterFragment posterFragment = new PosterFragment();
                        bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        posterFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), posterFragment, true, true);
                        break;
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

    @Override
    public void bind(Object object) {

        // The bound object must be an ItemModel; it is kept for the click listener.
        itemModel = (ItemModel) object;

        // The icon URL is built from the item's icon file id; Picasso loads it asynchronously and,
        // when the holder is recycled, replaces any earlier request for the same image view.
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon()))
                .transform(Main.getImageTransformation())
                .into(itemImage);

        // The label shows the subject as the item's name.
        itemName.setText(itemModel.getSubject());
    }
}
