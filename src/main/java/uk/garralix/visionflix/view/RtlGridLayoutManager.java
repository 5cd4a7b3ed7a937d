/*
 * GridLayoutManager that overrides the layout-direction check to always report right-to-left, so
 * items fill each row from the right edge; every constructor passes its arguments straight to the
 * superclass.
 */
package uk.garralix.visionflix.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class RtlGridLayoutManager extends GridLayoutManager {

	public RtlGridLayoutManager(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public RtlGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public RtlGridLayoutManager(Context context, int spanCount, int orientation,
			boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	@Override
	protected boolean isLayoutRTL() {
		return true;
	}
}
