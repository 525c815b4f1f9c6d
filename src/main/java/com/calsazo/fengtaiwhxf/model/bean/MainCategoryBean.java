package com.calsazo.fengtaiwhxf.model.bean;

import java.util.ArrayList;

/**
 * A main category: one tile of the home page, with its sub-categories.
 */
public class MainCategoryBean {
	private String id;
	private String name;
	private String image;
	private ArrayList<SubCategoryListBean> subCategoryListBeans = new ArrayList<SubCategoryListBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<SubCategoryListBean> getSubCategoryListBeans() {
		return subCategoryListBeans;
	}

	public void setSubCategoryListBeans(ArrayList<SubCategoryListBean> subCategoryListBeans) {
		this.subCategoryListBeans = subCategoryListBeans;
	}
}
