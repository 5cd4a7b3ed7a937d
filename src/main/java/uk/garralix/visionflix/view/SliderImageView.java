/*
 * Image view for one slider entry. Setting the model loads its image through Picasso with the
 * app-wide transformation and installs a click handler that routes on the model's link. Links
 * starting with "http" open through an implicit view intent. "cat:" links push a category
 * fragment, and "item:" links push a poster or teaser fragment chosen by the item's base type,
 * onto the current tab of the host activity. For those two link kinds the view's context is cast
 * to HomeActivity.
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
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.SliderItemModel;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.fragment.PosterFragment;
import uk.garralix.visionflix.fragment.TeaserFragment;
import uk.garralix.visionflix.fragment.VitrinFragment;

public class SliderImageView extends BaseImageView {

	/**
	 * Read by the click listener when the click happens, not when the listener is installed.
	 */
	private SliderItemModel sliderItemModel;

	public SliderImageView(Context context) {
		super(context);
	}

	public SliderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SliderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SliderItemModel getSliderItemModel() {
		return sliderItemModel;
	}

	/**
	 * Nothing is loaded or clickable until this runs, and each call starts a new image load and
	 * replaces the previous click listener.
	 */
	public void setSliderItemModel(SliderItemModel sliderItemModel) {
		this.sliderItemModel = sliderItemModel;
		initSliderItemImageView();
	}

	private void initSliderItemImageView() {
		// The stored image path is turned into a full URL by BaseProvider, and Picasso loads it
		// asynchronously into this view.
		Picasso.with(this.context)
				.load(BaseProvider
						.getStaticFileUrl(this.sliderItemModel.getImage()))
				.transform(Main.getImageTransformation()).into(this);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null link makes the click do nothing, as does a link with none of the handled
				// prefixes.
				if (sliderItemModel.getLink() != null) {
					// Any link starting with "http", https included, opens through an implicit
					// view intent carrying the URI. The system picks the handler.
					if (sliderItemModel.getLink().startsWith("http")
							|| sliderItemModel.getLink().startsWith("https")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(sliderItemModel.getLink()));
						context.startActivity(intent);
					} else if (sliderItemModel.getLink().startsWith("cat:")) {
						final VitrinFragment vitrinFragment = new VitrinFragment();
						Bundle bundle = new Bundle();
						// The prefix is stripped to give the parent id, so "cat:42" becomes "42".
						bundle.putString("PARENT_ID", sliderItemModel.getLink()
								.replace("cat:", ""));
						vitrinFragment.setArguments(bundle);
						((HomeActivity) context).pushFragments(
								((HomeActivity) context).getCurrentTab(),
								vitrinFragment, true, true);
					} else if (sliderItemModel.getLink().startsWith("item:")) {
						// Base types other than IMAGE, VIDEO and SOUND fall through, and the click
						// does nothing.
						if (sliderItemModel.getBaseType() == DocumentType.IMAGE) {
							final PosterFragment posterFragment = new PosterFragment();
							Bundle bundle = new Bundle();
							// "item:17" yields the item id "17".
							bundle.putString("ITEM_ID", sliderItemModel
									.getLink().replace("item:", ""));
							posterFragment.setArguments(bundle);
							((HomeActivity) context).pushFragments(
									((HomeActivity) context).getCurrentTab(),
									posterFragment, true, true);
						} else if (sliderItemModel.getBaseType() == DocumentType.VIDEO) {
							final TeaserFragment teaserFragment = new TeaserFragment();
							Bundle bundle = new Bundle();
							bundle.putString("ITEM_ID", sliderItemModel
									.getLink().replace("item:", ""));
							teaserFragment.setArguments(bundle);
							((HomeActivity) context).pushFragments(
									((HomeActivity) context).getCurrentTab(),
									teaserFragment, true, true);
						} else if (sliderItemModel.getBaseType() == DocumentType.SOUND) {
							// Sound items open the same teaser fragment as video items.
							final TeaserFragment teaserFragment = new TeaserFragment();
							Bundle bundle = new Bundle();
							bundle.putString("ITEM_ID", sliderItemModel
									.getLink().replace("item:", ""));
							teaserFragment.setArguments(bundle);
							((HomeActivity) context).pushFragments(
									((HomeActivity) context).getCurrentTab(),
									teaserFragment, true, true);
						}
					}
				}
			}
		});
	}
}
