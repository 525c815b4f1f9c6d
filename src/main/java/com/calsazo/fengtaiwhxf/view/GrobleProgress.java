package com.calsazo.fengtaiwhxf.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while a request runs.
 */
public class GrobleProgress {
	private static ProgressDialog progressDialog;

	public static void createLoadingDialog(Context context) {
		progressDismiss();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void progressDismiss() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
