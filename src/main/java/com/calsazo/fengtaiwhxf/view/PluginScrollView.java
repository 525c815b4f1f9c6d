package com.calsazo.fengtaiwhxf.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.model.bean.SubCategoryListBean;

import java.util.ArrayList;

/**
 * The tab strip: one tab per entry. A tap on tab i turns the pager to page i.
 */
public class PluginScrollView extends HorizontalScrollView {
	private static final int COLOR_SELECTED = Color.rgb(0xC8, 0x1E, 0x1E);
	private static final int COLOR_NORMAL = Color.rgb(0x55, 0x55, 0x55);

	private LinearLayout tabLayout;
	private ViewPager viewPager;

	public PluginScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tabLayout = new LinearLayout(context);
		addView(tabLayout);
	}

	public void setTabList(ArrayList<SubCategoryListBean> list) {
		tabLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(list.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(30, 20, 30, 20);
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(index);
					}
				}
			});
			tabLayout.addView(tab);
		}
		buttonSelected(0);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void buttonSelected(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		if (position < tabLayout.getChildCount()) {
			smoothScrollTo(tabLayout.getChildAt(position).getLeft(), 0);
		}
	}
}
