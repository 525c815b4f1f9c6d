package com.calsazo.fengtaiwhxf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calsazo.fengtaiwhxf.adapter.BrowsedHistoryAdapter;

/**
 * A list row whose first child fills the row and whose second child, the delete button, waits
 * beyond its right edge. A swipe to the left opens it, a swipe back closes it.
 */
public class ListItemDelete extends LinearLayout {

	public ListItemDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		View delete = getChildAt(1);
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		delete.layout(content.getMeasuredWidth(), 0, content.getMeasuredWidth() + delete.getMeasuredWidth(),
				delete.getMeasuredHeight());
	}

	/** Follows a finger that has moved dx from where the swipe began. */
	void drag(float dx, boolean wasOpen) {
		int start = wasOpen ? deleteWidth() : 0;
		scrollTo((int) Math.max(0, Math.min(deleteWidth(), start - dx)), 0);
	}

	/** Ends a swipe: open when the delete button shows at least half, else closed. */
	void settle() {
		if (getScrollX() * 2 >= deleteWidth()) {
			if (BrowsedHistoryAdapter.itemDelete != this) {
				BrowsedHistoryAdapter.ItemDeleteReset();
			}
			scrollTo(deleteWidth(), 0);
			BrowsedHistoryAdapter.itemDelete = this;
		} else {
			reSet();
		}
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	public void reSet() {
		scrollTo(0, 0);
	}

	private int deleteWidth() {
		return getChildAt(1).getMeasuredWidth();
	}
}
