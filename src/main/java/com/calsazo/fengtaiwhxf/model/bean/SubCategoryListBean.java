package com.calsazo.fengtaiwhxf.model.bean;

import java.io.Serializable;

/**
 * A sub-category: one tab of the category screen. It travels in an Intent extra.
 */
public class SubCategoryListBean implements Serializable {
	private String id;
	private String name;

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
}
