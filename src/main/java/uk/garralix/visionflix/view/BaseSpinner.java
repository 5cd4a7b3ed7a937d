/*
 * Spinner subclass that adds no behaviour: each constructor, including the one that takes a
 * display mode, only forwards to the matching AppCompatSpinner constructor.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class BaseSpinner extends AppCompatSpinner {

      public BaseSpinner(Context context) {
            super(context);
      }

      public BaseSpinner(Context context, int mode) {
            super(context, mode);
      }

      public BaseSpinner(Context context, AttributeSet attrs) {
            super(context, attrs);
      }

      public BaseSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
      }

}
