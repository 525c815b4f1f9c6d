package com.calsazo.fengtaiwhxf.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.model.bean.MainPageBean;
import com.calsazo.fengtaiwhxf.model.bean.RecommendBean;
import com.calsazo.fengtaiwhxf.web.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The home page carousel: one page per recommended article, so that pager index = list index. A
 * tap on a page opens that article.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	ArrayList<View> mViewArrayList = new ArrayList<View>();
	ArrayList<RecommendBean> recommendBeans = new ArrayList<RecommendBean>();

	/** Built as a field of the activity, so it only stores the context here. */
	public ViewPagerAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mViewArrayList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View item = mViewArrayList.get(position);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecommendBean recommendBean = recommendBeans.get(position);
				if (recommendBean.getUrl() != null) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("title", recommendBean.getTitle());
					intent.putExtra("Url", recommendBean.getUrl());
					intent.putExtra("articleId", recommendBean.getId());
					mContext.startActivity(intent);
				}
			}
		});
		((ViewPager) container).addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void refresh(MainPageBean mainPageBean) {
		mViewArrayList.clear();
		recommendBeans = new ArrayList<RecommendBean>(mainPageBean.getRecommendBeans());
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < recommendBeans.size(); i++) {
			View view = inflater.inflate(R.layout.viewpager, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(recommendBeans.get(i).getImage(), imageView);
			mViewArrayList.add(view);
		}
		notifyDataSetChanged();
	}
}
