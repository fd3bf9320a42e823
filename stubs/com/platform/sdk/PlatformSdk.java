/*
 * Signs in one fixed user id, 10001, through a dialog or directly, keeping the session as a static
 * token. pay and userCenter answer from that token and the paid flag. State lasts across tests
 * until logout or setPaid resets it.
 */
package com.platform.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.UUID;

/**
 * Stand-in for the game platform's sign-in and billing SDK. The real one shows the platform's own
 * screens and talks to its servers; this one signs in one user, whose name is the system property
 * "platform.user" (default 玩家; empty: sign-in fails), with a new token each time. Billing always
 * answers unpaid, unless a test calls setPaid(true).
 */
public class PlatformSdk {
	public static final int SUCCESS = 0;
	public static final int CANCEL = 1;
	public static final int FAILED = 2;

	public interface LoginListener {
		void onResult(int code, String userId, String userName, String token);
	}

	public interface PayListener {
		void onResult(boolean paid);
	}

	private static final String USER_ID = "10001";
	private static String token;
	private static boolean paid = false;

	/** 已登录时直接返回该用户，否则显示登录框，可取消 */
	public static void login(Activity activity, final LoginListener listener) {
		if (token != null) {
			answer(listener);
			return;
		}
		new AlertDialog.Builder(activity).setTitle("登录").setMessage("账号：" + userName())
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						signIn(listener);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onResult(CANCEL, null, null, null);
					}
				}).show();
	}

	/** 快速登录：不显示登录框 */
	public static void quickLogin(Activity activity, LoginListener listener) {
		signIn(listener);
	}

	private static void signIn(LoginListener listener) {
		if (userName().length() == 0) {
			listener.onResult(FAILED, null, null, null);
			return;
		}
		token = UUID.randomUUID().toString();
		answer(listener);
	}

	private static void answer(LoginListener listener) {
		listener.onResult(SUCCESS, USER_ID, userName(), token);
	}

	private static String userName() {
		return System.getProperty("platform.user", "玩家");
	}

	public static boolean isLogined() {
		return token != null;
	}

	public static void logout() {
		token = null;
	}

	/** Only a test's own call sets this. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void pay(Activity activity, String goodsName, String price, String notifyUrl, PayListener listener) {
		listener.onResult(token != null && paid);
	}

	/** 用户中心 */
	public static void userCenter(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("用户中心")
				.setMessage(token != null ? "账号：" + userName() : "未登录")
				.setPositiveButton("关闭", null).show();
	}
}
