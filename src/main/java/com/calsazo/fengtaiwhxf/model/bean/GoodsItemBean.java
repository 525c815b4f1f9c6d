/*
 * Holds the data of one goods item: its id, name, images, position as percentage strings, prices,
 * counts, activity tags, like, favorite and sold-out flags, and a text label with its own
 * position. Every field starts as an empty string, zero or an empty list, and each has a plain
 * getter and setter. clearData puts every field back to those same starting values, so one
 * instance can be reused for another item. Prices, counts and positions are kept as strings and
 * are not parsed here.
 */
package com.calsazo.fengtaiwhxf.model.bean;

import java.util.ArrayList;

public class GoodsItemBean {
	private String itemId = ""; // 本item上货品的id
	private String itemName = ""; // 本item上货品的名称
	private String itemImagePath = ""; // 货品图片地址
	/**
	 * The X and Y positions are strings, not numbers, so any percentage math happens in the code
	 * that reads them; they stay empty until set.
	 */
	private String itemPositionXPercentage = ""; // 横坐标（根据屏幕分辨率换算成百分比)
	private String itemPositionYPercentage = ""; // 纵坐标（根据屏幕分辨率换算成百分比)
	/**
	 * itemDirection and textDirection are plain ints with no check, so values other than the two
	 * in the comment are stored as given.
	 */
	private int itemDirection = 0; // 标识父view的左右两布局。0-table中的左布局;-1-table中的右布局
	/**
	 * The three list fields start non-null, but their setters accept any reference, including
	 * null; clearData handles that case.
	 */
	private ArrayList<String> itemSlideImagePathList = new ArrayList<String>(); // 货品轮播图片
	private String itemInfo = ""; // 货品信息描述
	private String itemPrice = ""; // 货品售价
	private String itemOriginalPrice = ""; // 货品原价
	private ArrayList<String> actionList = new ArrayList<String>(); // 货品参与活动列表，如限时抢购、9.9、赠送等
	private String itemPostFee = ""; // 货品邮费
	private String itemSalesCount = ""; // 货品销量
	private String itemEvaluateNum = ""; // 货品评论数量
	private String itemEnsureLeftImagePath = ""; // 货品保障左侧小图标
	private String itemEnsureMidImagePath = ""; // 货品保障中间小图标
	private String itemEnsureRightImagePath = ""; // 货品保障右侧小图标
	private String itemSelectAttibute = ""; // 货品可选属性（其实是货品的类型）
	/**
	 * Each entry pairs an image path with its width and height through GoodsLoadImageBean.
	 */
	private ArrayList<GoodsLoadImageBean> itemLoadImagePathList = new ArrayList<GoodsLoadImageBean>(); // 货品图片数组
	/**
	 * The three flags are ints, not booleans; only the values named in their comments have a
	 * stated meaning, and clearData sets each back to 0.
	 */
	private int isHadNiced = 0; // 是否被赞过，0-没有赞过；1-赞过
	private int isHadFavorated = 0;
	// 是否被收藏过，0-没有收藏过；1-收藏过
	private int isSoldOut = 0;
	// 是否售罄，0-未售罄；1-售罄
	private String textContent = ""; // 图片的描述文字
	private String textPositionXPercentage = ""; // 文字所在坐标横坐标（百分比）
	private String textPositionYPercentage = ""; // 文字所在坐标纵坐标（百分比）
	private int textDirection = 0; // 标识父view的左右两布局。0-table中的左布局;-1-table中的右布局

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemImagePath() {
		return itemImagePath;
	}

	public void setItemImagePath(String itemImagePath) {
		this.itemImagePath = itemImagePath;
	}

	public String getItemPositionXPercentage() {
		return itemPositionXPercentage;
	}

	public void setItemPositionXPercentage(String itemPositionXPercentage) {
		this.itemPositionXPercentage = itemPositionXPercentage;
	}

	public String getItemPositionYPercentage() {
		return itemPositionYPercentage;
	}

	public void setItemPositionYPercentage(String itemPositionYPercentage) {
		this.itemPositionYPercentage = itemPositionYPercentage;
	}

	public int getItemDirection() {
		return itemDirection;
	}

	public void setItemDirection(int itemDirection) {
		this.itemDirection = itemDirection;
	}

	/**
	 * Returns the live list, not a copy, so adding to the result changes this bean.
	 */
	public ArrayList<String> getItemSlideImagePathList() {
		return itemSlideImagePathList;
	}

	public void setItemSlideImagePathList(
			ArrayList<String> itemSlideImagePathList) {
		// Keeps the caller's list itself, so later changes by the caller show up here, and
		// clearData will empty that same list.
		this.itemSlideImagePathList = itemSlideImagePathList;
	}

	public String getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(String itemInfo) {
		this.itemInfo = itemInfo;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public String getItemOriginalPrice() {
		return itemOriginalPrice;
	}

	public void setItemOriginalPrice(String itemOriginalPrice) {
		this.itemOriginalPrice = itemOriginalPrice;
	}

	public ArrayList<String> getActionList() {
		return actionList;
	}

	public void setActionList(ArrayList<String> actionList) {
		this.actionList = actionList;
	}

	public String getItemPostFee() {
		return itemPostFee;
	}

	public void setItemPostFee(String itemPostFee) {
		this.itemPostFee = itemPostFee;
	}

	public String getItemSalesCount() {
		return itemSalesCount;
	}

	public void setItemSalesCount(String itemSalesCount) {
		this.itemSalesCount = itemSalesCount;
	}

	public String getItemEvaluateNum() {
		return itemEvaluateNum;
	}

	public void setItemEvaluateNum(String itemEvaluateNum) {
		this.itemEvaluateNum = itemEvaluateNum;
	}

	public String getItemEnsureLeftImagePath() {
		return itemEnsureLeftImagePath;
	}

	public void setItemEnsureLeftImagePath(String itemEnsureLeftImagePath) {
		this.itemEnsureLeftImagePath = itemEnsureLeftImagePath;
	}

	public String getItemEnsureMidImagePath() {
		return itemEnsureMidImagePath;
	}

	public void setItemEnsureMidImagePath(String itemEnsureMidImagePath) {
		this.itemEnsureMidImagePath = itemEnsureMidImagePath;
	}

	public String getItemEnsureRightImagePath() {
		return itemEnsureRightImagePath;
	}

	public void setItemEnsureRightImagePath(String itemEnsureRightImagePath) {
		this.itemEnsureRightImagePath = itemEnsureRightImagePath;
	}

	public String getItemSelectAttibute() {
		return itemSelectAttibute;
	}

	public void setItemSelectAttibute(String itemSelectAttibute) {
		this.itemSelectAttibute = itemSelectAttibute;
	}

	/**
	 * Like the other list getters, this hands out the bean's own list.
	 */
	public ArrayList<GoodsLoadImageBean> getItemLoadImagePathList() {
		return itemLoadImagePathList;
	}

	public void setItemLoadImagePathList(
			ArrayList<GoodsLoadImageBean> itemLoadImagePathList) {
		this.itemLoadImagePathList = itemLoadImagePathList;
	}

	public int getIsHadNiced() {
		return isHadNiced;
	}

	public void setIsHadNiced(int isHadNiced) {
		this.isHadNiced = isHadNiced;
	}

	public int getIsHadFavorated() {
		return isHadFavorated;
	}

	public void setIsHadFavorated(int isHadFavorated) {
		this.isHadFavorated = isHadFavorated;
	}

	public int getIsSoldOut() {
		return isSoldOut;
	}

	public void setIsSoldOut(int isSoldOut) {
		this.isSoldOut = isSoldOut;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getTextPositionXPercentage() {
		return textPositionXPercentage;
	}

	public void setTextPositionXPercentage(String textPositionXPercentage) {
		this.textPositionXPercentage = textPositionXPercentage;
	}

	public String getTextPositionYPercentage() {
		return textPositionYPercentage;
	}

	public void setTextPositionYPercentage(String textPositionYPercentage) {
		this.textPositionYPercentage = textPositionYPercentage;
	}

	public int getTextDirection() {
		return textDirection;
	}

	public void setTextDirection(int textDirection) {
		this.textDirection = textDirection;
	}

	/**
	 * Resets every field to its initial value. Lists are cleared in place when present, so the
	 * list objects stay the same and any outside reference to them becomes empty; a list set to
	 * null is replaced by a new empty one, so the getters return non-null lists again afterwards.
	 */
	public void clearData() {
		itemId = ""; // 本item上货品的id
		itemName = ""; // 本item上货品的名称
		itemImagePath = ""; // 货品图片地址
		itemPositionXPercentage = ""; // 横坐标（根据屏幕分辨率换算成百分比)
		itemPositionYPercentage = ""; // 纵坐标（根据屏幕分辨率换算成百分比)
		itemDirection = 0; 
		// Example: after setItemSlideImagePathList(null), this branch creates a new list instead
		// of calling clear on null.
		if(itemSlideImagePathList==null){
			itemSlideImagePathList = new ArrayList<String>();
		}else{
			itemSlideImagePathList.clear();
		}
		itemInfo = ""; // 货品信息描述
		itemPrice = ""; // 货品售价
		itemOriginalPrice = ""; // 货品原价
		if(actionList==null){
			actionList = new ArrayList<String>();
		}else{
			actionList.clear();
		}
		itemPostFee = ""; // 货品邮费
		itemSalesCount = ""; // 货品销量
		itemEvaluateNum = ""; // 货品评论数量
		itemEnsureLeftImagePath = ""; // 货品保障左侧小图标
		itemEnsureMidImagePath = ""; // 货品保障中间小图标
		itemEnsureRightImagePath = ""; // 货品保障右侧小图标
		itemSelectAttibute = ""; // 货品可选属性（其实是货品的类型）
		if(itemLoadImagePathList==null){
			itemLoadImagePathList = new ArrayList<GoodsLoadImageBean>();
		}else{
			itemLoadImagePathList.clear();
		}
		isHadNiced = 0; // 是否被赞过，0-没有赞过；1-赞过
		isHadFavorated = 0;
		isSoldOut = 0;
		textContent = ""; // 图片的描述文字
		textPositionXPercentage = ""; // 文字所在坐标横坐标（百分比）
		textPositionYPercentage = ""; // 文字所在坐标纵坐标（百分比）
		textDirection = 0; 
	}
}
