/*
 * Builds a paged article-list request for one sub-category, with a flag for recommended entries,
 * on top of the shared device parameters.
 */
package com.calsazo.fengtaiwhxf.request;

import android.content.Context;

import com.calsazo.fengtaiwhxf.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ArticleListRequest extends BaseRequest {

	/**
	 * The int arguments become strings by concatenation, so pageNum 3 and getRecommend 0 are sent
	 * as "3" and "0", and a negative page such as -1 is sent as "-1" unchanged.
	 */
	public ArticleListRequest(Context ctx, String subCategoryId ,int pageNum ,int getRecommend) {
		super(ctx, "http://portal.example/index.php/api/index/getArticleList");
		addNameValuePair(new BasicNameValuePair("subCategoryId", subCategoryId));
		addNameValuePair(new BasicNameValuePair("pageNum", pageNum+""));
		addNameValuePair(new BasicNameValuePair("getRecommend", getRecommend+""));
	}
	@Override
	public void addBasicParameters(Context ctx) {
		addNameValuePair(new BasicNameValuePair("sysType", Utils.getOS()));
		addNameValuePair(new BasicNameValuePair("appVersion", Utils.getAppVersion(ctx)));
		addNameValuePair(new BasicNameValuePair("sysVersion", Utils.getSYSVersion()));
		addNameValuePair(new BasicNameValuePair("UUID", Utils.getUUID(ctx)));
		addNameValuePair(new BasicNameValuePair("deviceToken", Utils.getDeviceToken(ctx)));
	}


}
