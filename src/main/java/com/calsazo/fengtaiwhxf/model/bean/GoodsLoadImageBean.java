/*
 * Describes one goods image by its path, width and height, with an empty path and zero sizes until
 * set; GoodsItemBean keeps a list of these.
 */
package com.calsazo.fengtaiwhxf.model.bean;

public class GoodsLoadImageBean {
	private String goodsImagePath = "";
	private int goodsImageWidth = 0;
	private int goodsImageHeight = 0;

	public String getGoodsImagePath() {
		return goodsImagePath;
	}

	public void setGoodsImagePath(String goodsImagePath) {
		this.goodsImagePath = goodsImagePath;
	}

	public int getGoodsImageWidth() {
		return goodsImageWidth;
	}

	public void setGoodsImageWidth(int goodsImageWidth) {
		this.goodsImageWidth = goodsImageWidth;
	}

	public int getGoodsImageHeight() {
		return goodsImageHeight;
	}

	public void setGoodsImageHeight(int goodsImageHeight) {
		this.goodsImageHeight = goodsImageHeight;
	}

}
