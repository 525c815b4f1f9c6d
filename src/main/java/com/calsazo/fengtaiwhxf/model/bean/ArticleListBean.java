/*
 * Groups two lists of RecommendBean, a recommended list and a common list, each starting empty and
 * replaceable through its setter.
 */
package com.calsazo.fengtaiwhxf.model.bean;

import java.util.ArrayList;

public class ArticleListBean {
	ArrayList<RecommendBean> recommendList=new ArrayList<RecommendBean>();
	ArrayList<RecommendBean> commonList=new ArrayList<RecommendBean>();

	public ArrayList<RecommendBean> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(ArrayList<RecommendBean> recommendList) {
		this.recommendList = recommendList;
	}

	public ArrayList<RecommendBean> getCommonList() {
		return commonList;
	}

	public void setCommonList(ArrayList<RecommendBean> commonList) {
		this.commonList = commonList;
	}

	/**
	 * Empties both lists in place rather than replacing them, so any other holder of these list
	 * objects sees them emptied too.
	 */
	public void clearData() {
		recommendList.clear();
		commonList.clear();
	}
	
}
