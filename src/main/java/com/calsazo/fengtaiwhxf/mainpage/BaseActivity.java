package com.calsazo.fengtaiwhxf.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Base of every screen. Dialog 1 shows the current errorMsg with one confirm button.
 */
public class BaseActivity extends Activity {
	public String errorMsg = "";

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			return new AlertDialog.Builder(this).setMessage(errorMsg).setPositiveButton("确定", null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		if (id == 1) {
			((AlertDialog) dialog).setMessage(errorMsg);
		}
	}
}
