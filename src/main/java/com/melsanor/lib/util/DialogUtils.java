/*
 * Keeps at most one progress dialog app-wide in a static field. Showing a new one first dismisses
 * the previous one, and cancelling does nothing when none exists.
 */
package com.melsanor.lib.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String message, boolean cancelable) {
		cancelProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void cancelProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
