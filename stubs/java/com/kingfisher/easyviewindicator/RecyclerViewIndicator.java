/*
 * Stand-in for the RecyclerViewIndicator of easyviewindicator, which no registry serves: a row of
 * dots, one per page of the attached RecyclerView, with the current page's dot highlighted (the
 * first page's dot on the right in a right-to-left layout). Only the members the app calls.
 */
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewIndicator extends View {

    private static final int DOT_DP = 8;
    private static final int GAP_DP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float gap;
    private int itemCount;
    private int currentPosition;

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = DOT_DP * density;
        gap = GAP_DP * density;
    }

    /** Takes the page count from the RecyclerView's adapter, if it has one yet. */
    public void setRecyclerView(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        setItemCount(adapter != null ? adapter.getItemCount() : 0);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = Math.max(0, itemCount);
        if (currentPosition >= this.itemCount) {
            currentPosition = 0;
        }
        requestLayout();
        invalidate();
    }

    /** A position outside the pages (such as RecyclerView.NO_POSITION) leaves the highlight where it is. */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < itemCount && position != currentPosition) {
            currentPosition = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + Math.round(itemCount * dotSize + Math.max(0, itemCount - 1) * gap);
        int height = getPaddingTop() + getPaddingBottom() + Math.round(dotSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCount == 0) {
            return;
        }
        float rowWidth = itemCount * dotSize + (itemCount - 1) * gap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = dotSize / 2;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < itemCount; i++) {
            int slot = rtl ? itemCount - 1 - i : i;
            paint.setColor(i == currentPosition ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(left + radius + slot * (dotSize + gap), centerY, radius, paint);
        }
    }
}
