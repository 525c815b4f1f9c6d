/*
 * Collects name/value pairs for one endpoint URL and renders them either as a UTF-8 form POST or
 * as a query-string GET. The constructor parses the URL, creates the list and then calls the
 * subclass hook, so the hook's pairs come before any pairs a subclass constructor adds.
 */
package com.calsazo.fengtaiwhxf.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseRequest {
	private List<NameValuePair> parameters = null;
	private URI uri;
	protected String prefKey;

	public BaseRequest(Context ctx, String urlStr) {
		try {
			this.uri = new URI(urlStr);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			this.uri = null;
		}
		// The list must exist before the hook runs, because the hook appends to it; an invalid URL
		// is logged and leaves uri null.
		this.initialize();
		this.addBasicParameters(ctx);
	}

	private void initialize() {
		this.parameters = new ArrayList<NameValuePair>();
	}

	public abstract void addBasicParameters(Context ctx);

	protected void addNameValuePair(BasicNameValuePair basicNameValuePair) {
		this.parameters.add(basicNameValuePair);
	}

	public HttpPost getHttpPost() {
		HttpPost httpPost = new HttpPost(this.uri);
		try {
			// If UTF-8 is rejected, the post is returned without a body.
			httpPost.setEntity(new UrlEncodedFormEntity(this.parameters, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}


	/**
	 * Appends "?" unless the URL already ends with one, then the encoded pairs, so ".../getMapUrl"
	 * becomes ".../getMapUrl?sysType=...&appVersion=...".
	 */
	public HttpGet getHttpGet() {
		String uriStr = uri.toString();
		if(!uriStr.endsWith("?")) {
			uriStr = uriStr + "?";
		}
		String q = URLEncodedUtils.format(this.parameters, "utf-8");
		uriStr = uriStr + q;
		HttpGet httpGet = new HttpGet(uriStr);
		return httpGet;
	}

	public String getPrefKey() {
		return prefKey;
	}
	
	
}
