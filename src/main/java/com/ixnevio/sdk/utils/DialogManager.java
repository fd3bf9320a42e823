/*
 * Shows or dismisses a single ProgressDialog from any thread by posting the work to the main
 * looper, so shows and dismisses run on the UI thread in the order they were posted.
 */
package com.ixnevio.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** 单个进度框，可在任意线程调用 */
public class DialogManager {
	private static ProgressDialog dialog;

	public static void showProgress(final Context ctx, final String title, final String message,
			final boolean indeterminate, final boolean cancelable) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				close();
				// Any dialog still showing is closed first, so only one is ever on screen.
				dialog = ProgressDialog.show(ctx, title, message, indeterminate, cancelable);
			}
		});
	}

	public static void dismiss() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	/**
	 * Runs only inside posted tasks, so the static field is touched on the main thread only.
	 */
	private static void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
