/*
 * Groups the main page data as a list of RecommendBean and a list of MainCategoryBean, both
 * starting empty.
 */
package com.calsazo.fengtaiwhxf.model.bean;

import java.util.ArrayList;

public class MainPageBean {
	ArrayList<RecommendBean> recommendBeans = new ArrayList<RecommendBean>();
	ArrayList<MainCategoryBean> mainCategoryBeans = new ArrayList<MainCategoryBean>();

	public ArrayList<RecommendBean> getRecommendBeans() {
		return recommendBeans;
	}

	public void setRecommendBeans(ArrayList<RecommendBean> recommendBeans) {
		this.recommendBeans = recommendBeans;
	}

	public ArrayList<MainCategoryBean> getMainCategoryBeans() {
		return mainCategoryBeans;
	}

	public void setMainCategoryBeans(
			ArrayList<MainCategoryBean> mainCategoryBeans) {
		this.mainCategoryBeans = mainCategoryBeans;
	}

	/**
	 * Clears both lists in place, keeping the same list objects, so references handed out by the
	 * getters stay valid and become empty.
	 */
	public void clearData() {
		recommendBeans.clear();
		mainCategoryBeans.clear();
	}
}
