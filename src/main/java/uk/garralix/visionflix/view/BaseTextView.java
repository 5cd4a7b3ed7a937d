/*
 * Text view that stores its context in a protected field and sets Main's Roboto regular typeface
 * in each constructor. Because this runs after the superclass constructor, the shared face
 * overrides any typeface from XML attributes or styles.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import uk.garralix.visionflix.Main;

public class BaseTextView extends AppCompatTextView {

    protected Context context; //context

    public BaseTextView(Context context) {
        super(context);
        this.context = context;

        // Each constructor makes this call because none of them chains to another constructor.
        registerTypeface(); //set global typeface
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        registerTypeface(); //set global typeface
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        registerTypeface(); //set global typeface
    }

    //Register typeface for text view
    private void registerTypeface() {
        setTypeface(Main.getRobotoRegular()); //set typeface
    }
}
