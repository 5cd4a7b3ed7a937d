/*
 * Image view that only stores its constructing context in a protected field. BannerImageView and
 * CategoryImageView use that field for Picasso loads, and BannerImageView also casts it to
 * HomeActivity and starts activities with it.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class BaseImageView extends AppCompatImageView {

    protected Context context; //context

    public BaseImageView(Context context) {
        super(context);
        this.context = context;
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

}
