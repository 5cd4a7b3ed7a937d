/*
 * Shows one banner in a list, setting its minimum height for small or large screens before handing
 * the BannerModel to the image view.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.view.View;

import uk.garralix.common.network.response.BannerModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.DeviceInchesUtil;
import uk.garralix.visionflix.view.BannerImageView;

public class BannerViewHolder extends BaseViewHolder {

    private BannerImageView banner;
    private BannerModel bannerModel;

    public BannerViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view) {

        banner = view.findViewById(R.id.banner);
    }

    @Override
    public void setListeners(View view) {

    }

    @Override
    public void bind(Object object) {

        // Screen size is rechecked on every bind; getDimension gives pixels as a float, and the
        // cast drops any fraction.
        DeviceInchesUtil deviceInchesUtil = new DeviceInchesUtil(context);

        if (deviceInchesUtil.getSize().equals(DeviceInchesUtil.SMALL)) {
            banner.setMinimumHeight((int) context.getResources().getDimension(R.dimen.small_inches_banner_height));
        } else {
            banner.setMinimumHeight((int) context.getResources().getDimension(R.dimen.large_inches_banner_height));
        }

        // The bound object must be a BannerModel, or the cast throws ClassCastException.
        bannerModel = (BannerModel) object;
        banner.setBannerModel(bannerModel);
    }
}
