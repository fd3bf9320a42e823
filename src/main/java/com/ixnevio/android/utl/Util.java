/*
 * Static helpers: a lowercase hex MD5 of a UTF-8 string, and a check whether this app's package
 * owns the top task.
 */
package com.ixnevio.android.utl;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.security.MessageDigest;
import java.util.List;

public class Util {

	/** 小写十六进制的 md5 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF turns the signed byte into 0..255 so %02x always gives two
				// digits, e.g. byte -1 becomes "ff" and 5 becomes "05", for 32 characters in all.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest or the encoding are rethrown unchecked, so
			// callers need no try block.
			throw new RuntimeException(e);
		}
	}

	/** 本应用的界面是否在最前，无法得知时为 false */
	public static boolean isTopActivity(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first task is asked for; a null or empty list, a null top activity or any
			// exception all give false.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks == null || tasks.isEmpty()) {
				return false;
			}
			ComponentName top = tasks.get(0).topActivity;
			return top != null && context.getPackageName().equals(top.getPackageName());
		} catch (Exception e) {
			return false;
		}
	}
}
