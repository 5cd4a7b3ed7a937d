/*
 * List view whose height can be capped by the maxHeight attribute of the ListViewMaxHeight
 * styleable. Both shorter constructors delegate to the three-argument one, which reads the cap
 * once into a final field. onMeasure then shrinks the height spec to that cap and keeps the spec's
 * mode.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import uk.garralix.visionflix.R;

public class BaseListView extends ListView {

      private final int maxHeight; //list view max height

      public BaseListView(Context context) {
            this(context, null);
      }

      public BaseListView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
      }

      public BaseListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            if (attrs != null)
            {
                  //Read attribute
                  TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ListViewMaxHeight);
                  // Defaults to Integer.MAX_VALUE when the attribute is absent, and that value is
                  // never below a measured height, so no cap applies.
                  maxHeight = array.getDimensionPixelSize(R.styleable.ListViewMaxHeight_maxHeight, Integer.MAX_VALUE);
                  array.recycle();
            } else {
                  // A list built in code without attributes gets 0, which onMeasure treats as no
                  // cap.
                  maxHeight = 0;
            }
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            //Measure height
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            //Compare size
            if (maxHeight > 0 && maxHeight < height) {
                  // Example: with a cap of 300 px, an AT_MOST 800 spec becomes AT_MOST 300; an
                  // UNSPECIFIED spec of size 0 is left alone because 300 is not below 0.
                  int measureMode = View.MeasureSpec.getMode(heightMeasureSpec);
                  heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, measureMode);
            }

            //Measure request
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

}
