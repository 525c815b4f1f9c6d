package com.calsazo.fengtaiwhxf.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages are the given views, one per tab.
 */
public class AddViewPagerAdapter extends PagerAdapter {
	private List<View> mViewList = new ArrayList<View>();

	public AddViewPagerAdapter() {
	}

	public void setList(List<View> viewList) {
		this.mViewList = viewList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View item = mViewList.get(position);
		// A page inflated from a layout still hangs on its old parent.
		if (item.getParent() != null) {
			((ViewGroup) item.getParent()).removeView(item);
		}
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
