/*
 * A GridLayoutManager that fits its column count to the width of the RecyclerView it is attached
 * to. On attach it keeps a weak reference to that view and recomputes the span count. If the view
 * has no width yet, a global layout listener recomputes the span count once layout has happened.
 * Every setSpanCount call is mirrored into spanCount, the starting value for later computations.
 */
package com.brirenex.lgumithatalahatuofln;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	/**
	 * Recomputes the span count once the RecyclerView has been laid out.
	 */
	protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public ColumnLayoutListener(RecyclerView recyclerView) {
			super();
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			// removeOnGlobalLayoutListener exists only from Jelly Bean onward; older platforms use
			// the older method name.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Removing the listener first makes it run only once for each registration.
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(
					computeSpanCount(spanCount));
		}

	}

	protected int spanCount;
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	/**
	 * Returns defaultSpanCount when detached, not yet measured, or not on a tablet. On tablets it
	 * picks the span count whose item width (w / sc) is closest to screenWidth / defaultSpanCount,
	 * and stops once the gap grows. Example: w=1600, screen=1200, default=2 gives a target of 600;
	 * sc=2 gives 800 (gap 200), sc=3 gives 533 (gap 67), sc=4 gives 400 (gap 200), so the loop
	 * stops and the result is 3.
	 */
	protected final int computeSpanCount(int defaultSpanCount) {
		final RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null)
			return defaultSpanCount;

		// A zero width means the view has not been measured yet, so the listener recomputes the
		// span count after layout.
		if (recyclerView.getWidth() == 0) {
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ColumnLayoutListener(recyclerView));
			return defaultSpanCount;
		}

		final Context c = recyclerView.getContext();
		int spanCount = defaultSpanCount;
		if (ScreenUtils.isTablet(c)) {
			final int w = recyclerView.getWidth();
			final int screenWidth = ScreenUtils.getScreenWidth(c);
			// find the value of spanCount that produces an item width (sw / spanCount)
			// as close as possible to the target column width
			final int maxSpanCount = spanCount + 9;
			int prevSW = Integer.MAX_VALUE;
			int closestSpanCount = spanCount;
			int closestDelta = Integer.MAX_VALUE;
			for (int sc = spanCount; sc < maxSpanCount; sc++) {
				final int sw = w / sc;
				final int delta = Math.abs(sw - screenWidth / defaultSpanCount);
				if (delta < closestDelta) {
					closestSpanCount = sc;
					closestDelta = delta;
				} else if (delta > prevSW) {
					break;
				}
				prevSW = delta;
			}
			spanCount = closestSpanCount;
		} else {
			recyclerView.getWidth();
		}
		return spanCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);

		this.recyclerViewRef = new WeakReference<>(recyclerView);
		setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(recyclerView, recycler);

		// After detach, computeSpanCount returns its default unchanged.
		this.recyclerViewRef = new WeakReference<>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}
}
