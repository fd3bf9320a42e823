/*
 * Keeps at most one ProgressDialog in a static field, either spinning or with a horizontal bar,
 * and lets callers update its text or progress and dismiss it.
 */
package com.ixnevio.gamecenter.utl;

import android.app.ProgressDialog;
import android.content.Context;

/** 单个进度框，在 UI 线程调用 */
public class ProgressDialogUtl {
	private static ProgressDialog dialog;

	public static void showProgress(Context ctx, String message, boolean cancelable) {
		// Dismissing first means a new dialog always replaces any one still showing.
		dismiss();
		dialog = new ProgressDialog(ctx);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/** 带进度条，max 为总数 */
	public static void showProgress(Context ctx, String message, int max, boolean cancelable) {
		dismiss();
		dialog = new ProgressDialog(ctx);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(message);
		// Progress values passed later are shown against this total, e.g. max 10 and progress 3
		// shows 3/10.
		dialog.setMax(max);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void setMessage(String message) {
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	/**
	 * Despite its name this sets the bar's progress, not the text.
	 */
	public static void setMessage(int progress) {
		if (dialog != null) {
			dialog.setProgress(progress);
		}
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes later updates and dismisses do nothing until a new dialog
			// is shown.
			dialog = null;
		}
	}
}
