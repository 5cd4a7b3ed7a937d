/*
 * Button that keeps its constructing context in a protected field and applies Main's Roboto
 * regular typeface in every constructor. The typeface is set after the superclass constructor has
 * read the XML attributes, so it replaces any typeface those attributes chose.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import uk.garralix.visionflix.Main;

public class BaseButton extends AppCompatButton {

    protected Context context; //context

    public BaseButton(Context context) {
        super(context);
        this.context = context;

        // Called in each constructor, so inflated buttons and buttons created in code share one
        // typeface.
        registerTypeface(); //set global typeface
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        registerTypeface(); //set global typeface
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        registerTypeface(); //set global typeface
    }

    //Register typeface for button
    private void registerTypeface() {
        setTypeface(Main.getRobotoRegular()); //set typeface
    }

}
