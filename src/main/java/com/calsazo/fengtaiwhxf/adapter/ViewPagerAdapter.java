package com.calsazo.fengtaiwhxf.adapter;

import android.content.Context;

import com.calsazo.fengtaiwhxf.model.bean.ArticleListBean;
import com.calsazo.fengtaiwhxf.model.bean.MainPageBean;
import com.calsazo.fengtaiwhxf.model.bean.RecommendBean;

import java.util.ArrayList;

/**
 * The home page carousel: one page per recommended article, so that pager index = list index. A
 * tap on a page opens that article, as on the category screen's slideshow.
 */
public class ViewPagerAdapter extends DetailViewPagerAdapter {

	/** Built as a field of the activity, so it only stores the context here. */
	public ViewPagerAdapter(Context context) {
		super(context);
	}

	public void refresh(MainPageBean mainPageBean) {
		// A copy: the model empties its own list in place on its next parse.
		ArticleListBean articleListBean = new ArticleListBean();
		articleListBean.setRecommendList(new ArrayList<RecommendBean>(mainPageBean.getRecommendBeans()));
		refresh(articleListBean);
	}
}
