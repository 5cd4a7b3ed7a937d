/*
 * Edit text that saves its constructing context for subclasses and sets Main's shared Roboto
 * regular typeface in each constructor. The call comes after the superclass has applied its
 * attributes, so the shared face wins over a typeface given in layout XML.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import uk.garralix.visionflix.Main;

public class BaseEditText extends AppCompatEditText {

    protected Context context; //context

    public BaseEditText(Context context) {
        super(context);
        this.context = context;

        // Repeated in every constructor because none of them delegates to another.
        registerTypeface(); //set global typeface
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        registerTypeface(); //set global typeface
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        registerTypeface(); //set global typeface
    }

    //Register typeface for edit text
    private void registerTypeface() {
        setTypeface(Main.getRobotoRegular()); //set typeface
    }

}
