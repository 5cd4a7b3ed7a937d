/*
 * Stand-in for BottomNavigationViewEx, which no registry serves: the design library's
 * BottomNavigationView with switches for shifting, label animation, label and icon visibility,
 * label size and typeface, applied to its item views. Only the members the app calls.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean shiftingMode = true;
    private boolean textVisible = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shifting mode shows the label of the selected item only; off, every item is labelled. */
    public void enableShiftingMode(boolean enable) {
        shiftingMode = enable;
        applyLabelVisibility();
    }

    /** Whether the selected item moves sideways in shifting mode. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Off, the selected item's label keeps the size of the others, so nothing grows or moves. */
    public void enableAnimation(boolean enable) {
        if (!enable) {
            for (BottomNavigationItemView item : itemViews()) {
                List<TextView> labels = labels(item);
                if (labels.size() == 2) {
                    labels.get(1).setTextSize(TypedValue.COMPLEX_UNIT_PX, labels.get(0).getTextSize());
                    labelSizesChanged(item);
                }
            }
        }
    }

    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        applyLabelVisibility();
    }

    /** Hidden icons leave the labels centred in the item. */
    public void setIconVisibility(boolean visible) {
        for (BottomNavigationItemView item : itemViews()) {
            for (int i = 0; i < item.getChildCount(); i++) {
                View child = item.getChildAt(i);
                if (child instanceof ImageView) {
                    child.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else if (child instanceof ViewGroup && !visible) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    child.setLayoutParams(params);
                    child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), 0);
                }
            }
        }
    }

    /** Label size in sp, the same for selected and other items. */
    public void setTextSize(float sp) {
        for (BottomNavigationItemView item : itemViews()) {
            for (TextView label : labels(item)) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
            labelSizesChanged(item);
        }
    }

    public void setTypeface(Typeface typeface) {
        for (BottomNavigationItemView item : itemViews()) {
            for (TextView label : labels(item)) {
                label.setTypeface(typeface);
            }
        }
    }

    private void applyLabelVisibility() {
        setLabelVisibilityMode(!textVisible ? LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED
                : shiftingMode ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    private List<BottomNavigationItemView> itemViews() {
        List<BottomNavigationItemView> items = new ArrayList<>();
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        for (int i = 0; menuView != null && i < menuView.getChildCount(); i++) {
            if (menuView.getChildAt(i) instanceof BottomNavigationItemView) {
                items.add((BottomNavigationItemView) menuView.getChildAt(i));
            }
        }
        return items;
    }

    /** The item's labels: the one shown unselected, then the one shown selected. */
    private static List<TextView> labels(ViewGroup group) {
        List<TextView> labels = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                labels.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                labels.addAll(labels((ViewGroup) child));
            }
        }
        return labels;
    }

    /**
     * The item view works out how far its labels scale and move when selected from their sizes
     * when it is built; it offers no public call to redo that, so this makes its own private call
     * again and re-applies the selection state.
     */
    private static void labelSizesChanged(BottomNavigationItemView item) {
        List<TextView> labels = labels(item);
        if (labels.size() != 2) {
            return;
        }
        try {
            Method calculate = BottomNavigationItemView.class.getDeclaredMethod(
                    "calculateTextScaleFactors", float.class, float.class);
            calculate.setAccessible(true);
            calculate.invoke(item, labels.get(0).getTextSize(), labels.get(1).getTextSize());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return;
        }
        if (item.getItemData() != null) {
            item.setChecked(item.getItemData().isChecked());
        }
    }
}
