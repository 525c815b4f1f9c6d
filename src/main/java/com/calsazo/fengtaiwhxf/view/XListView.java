package com.calsazo.fengtaiwhxf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with one refresh header row and a load-more footer. Pulling down from the top calls
 * onRefresh; pulling up at the end, or a tap on the footer, calls onLoadMore. Header and footer
 * are not items, so a tap on them fires no item click.
 */
public class XListView extends ListView {
	private static final int PULL_DISTANCE = 60;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private LinearLayout mFooterLayout;
	private TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(0, 10, 0, 10);
		mHeaderView.setText("下拉刷新");
		addHeaderView(mHeaderView, null, false);

		mFooterLayout = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 20, 0, 20);
		mFooterView.setText("加载更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterLayout.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterLayout, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("加载更多");
	}

	/** Watches every touch, also one that starts on a row's own pager. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float deltaY = ev.getRawY() - mDownY;
			if (mDownY >= 0 && deltaY > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
				startRefresh();
			} else if (mDownY >= 0 && deltaY < -PULL_DISTANCE && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh() {
		if (mEnablePullRefresh && !mPullRefreshing && mListViewListener != null) {
			mPullRefreshing = true;
			mHeaderView.setText("正在刷新...");
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			mListViewListener.onLoadMore();
		}
	}
}
