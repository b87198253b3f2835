/*
 * Shows one non-cancellable spinner dialog held in a static field and dismisses it later. A second
 * show replaces the field, so only the latest dialog can be dismissed.
 */
package com.talmero.notifiCAtion.Services;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.talmero.notifiCAtion.R;

public class ProgressDialogHelper {

	static Dialog progressDialog;
	static TalmeroTextView loadingText;

	/**
	 * With no earlier showProgressDialog call the field is null and this throws.
	 */
	public static void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	public static void showProgressDialog(Context context) {

		progressDialog = new Dialog(context, R.style.talmeroDialogStyle);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progressbar_round);
		loadingText = (TalmeroTextView) progressDialog
				.findViewById(R.id.loading);
		// The loading label is hidden, leaving only the spinner.
		loadingText.setVisibility(View.GONE);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.show();

	}

}
