/*
 * Creates one instance on first use so every screen shares a single progress dialog; create,
 * showLoader and dismissLoader only forward to getInstance, show and dismiss.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

// One shared progress dialog, shown while a request runs.
public class LoadingDialog {

	private static LoadingDialog instance;
	private ProgressDialog dialog;

	public static LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	public static LoadingDialog create() {
		return getInstance();
	}

	public void show(Context context, String title, boolean cancelable) {
		// A new show first closes any dialog that an earlier call left open, because the field
		// only tracks the newest one.
		dismiss();
		dialog = ProgressDialog.show(context, title, context.getString(com.mobile.recharges24.R.string.title_pleasewait), true, cancelable);
	}

	public void showLoader(Context context, String title, boolean cancelable) {
		show(context, title, cancelable);
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public void dismissLoader() {
		dismiss();
	}
}
