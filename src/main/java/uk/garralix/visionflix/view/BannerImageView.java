/*
 * Shows a banner picture and routes taps by the banner's link string. setBannerModel stores the
 * model, starts the Picasso load with the shared Main transformation and installs the click
 * listener. Links starting with http open through an ACTION_VIEW intent. Links with a cat: or
 * item: prefix push a fragment into the HomeActivity's current tab, passing the id with the prefix
 * removed. A null link, any other prefix, or an item whose base type is not image, video or sound
 * does nothing.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.picasso.Picasso;

import uk.garralix.common.enums.DocumentType;
import uk.garralix.common.network.response.BannerModel;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.fragment.PosterFragment;
import uk.garralix.visionflix.fragment.TeaserFragment;
import uk.garralix.visionflix.fragment.VitrinFragment;

public class BannerImageView extends BaseImageView {

    /**
     * Null until setBannerModel is called; the click listener reads it when tapped.
     */
    private BannerModel bannerModel; //banner model

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerModel getBannerModel() {
        return bannerModel;
    }

    /**
     * Returns this so it can be chained after construction; each call reloads the picture and
     * replaces the click listener.
     */
    public BannerImageView setBannerModel(BannerModel bannerModel) {
        this.bannerModel = bannerModel;

        initBannerImageView();

        return this;
    }

    //Load banner
    private void initBannerImageView() {
        //Load picture
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(bannerModel.getImage())).transform(Main.getImageTransformation()).into(this); //set image transformation

        //Add on click listener
        setOnClickListener(new OnClickListener() {
            // Picks one action from the link's prefix, checked in order: web, then category, then
            // item.
            @Override
            public void onClick(View view) {
                // A null link makes the tap do nothing.
                if (bannerModel.getLink() != null) {
                    //Web link
                    if (bannerModel.getLink().startsWith("http") || bannerModel.getLink().startsWith("https")) {
                        // Any link starting with http, which includes https, goes to whatever app
                        // handles that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(bannerModel.getLink()));
                        context.startActivity(intent);

                    //Category link
                    } else if (bannerModel.getLink().startsWith("cat:")) {
                        // The view's context must be a HomeActivity, or the casts that push this
                        // fragment throw ClassCastException.
                        VitrinFragment vitrinFragment = new VitrinFragment();

                        Bundle args = new Bundle();
                        // replace removes every cat: in the link, so cat:42 becomes PARENT_ID 42.
                        args.putString("PARENT_ID", bannerModel.getLink().replace("cat:", ""));
                        vitrinFragment.setArguments(args);

                        ((HomeActivity)context).pushFragments(((HomeActivity)context).getCurrentTab(), vitrinFragment, true, true);

                    //Item link
                    } else if (bannerModel.getLink().startsWith("item:")) {
                        //Poster
                        if (bannerModel.getBaseType() == DocumentType.IMAGE) {
                            // Image items open a poster page; item:7 becomes ITEM_ID 7.
                            PosterFragment posterFragment = new PosterFragment();

                            Bundle args = new Bundle();
                            args.putString("ITEM_ID", bannerModel.getLink().replace("item:", ""));
                            posterFragment.setArguments(args);

                            ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), posterFragment, true, true);

                        } else if (bannerModel.getBaseType() == DocumentType.VIDEO) { //teaser
                            // Video items open a teaser page with the same ITEM_ID derived from
                            // the link.
                            TeaserFragment teaserFragment = new TeaserFragment();

                            Bundle args = new Bundle();
                            args.putString("ITEM_ID", bannerModel.getLink().replace("item:", ""));
                            teaserFragment.setArguments(args);

                            ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), teaserFragment, true, true);
                        } else if (bannerModel.getBaseType() == DocumentType.SOUND) { //teaser
                            // Sound items open the same teaser page as video items.
                            TeaserFragment teaserFragment = new TeaserFragment();

                            Bundle args = new Bundle();
                            args.putString("ITEM_ID", bannerModel.getLink().replace("item:", ""));
                            teaserFragment.setArguments(args);

                            ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), teaserFragment, true, true);
                        }

                    }

                }
            }
        });
    }

}
