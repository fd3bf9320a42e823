/*
 * Connects the platform's login and payment screens to the hooks of Basic. signIn runs the
 * platform login and, on success, stores the user id, name and token and then runs the given step,
 * which either posts LOGIN_SERVER_0 to mHandler or calls LoginServer with a URL built from those
 * values. Cancel and failure, like payment results, are reported back to the game as messages.
 */
package com.ixnevio.gamecenter;

import com.ixnevio.gamecenter.net.Message;
import com.platform.sdk.PlatformSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏的主界面：通过平台的登录和支付接入 Basic
 */
public class GameCenterActivity extends Basic {
	/**
	 * Filled by a successful sign-in and then sent as the token parameter of the server login URL.
	 */
	private String mToken = "";

	/**
	 * 登录平台，成功后执行 next；取消或失败时通知游戏
	 */
	private void signIn(boolean quick, final Runnable next) {
		PlatformSdk.LoginListener listener = new PlatformSdk.LoginListener() {
			@Override
			public void onResult(int code, String userId, String userName, String token) {
				// Only SUCCESS runs next; every code other than CANCEL is reported as a failure.
				switch (code) {
				case PlatformSdk.SUCCESS:
					mPlatformUserId = userId;
					mPlatformUserName = userName;
					mToken = token;
					next.run();
					break;
				case PlatformSdk.CANCEL:
					sendMessageToUnityPlayer(Message.LOGIN_CANCLE, "");
					break;
				default:
					sendMessageToUnityPlayer(Message.LOGIN_FAILED, "");
					break;
				}
			}
		};
		if (quick) {
			PlatformSdk.quickLogin(this, listener);
		} else {
			PlatformSdk.login(this, listener);
		}
	}

	/**
	 * Reads mPlatformUserId and mToken when it runs, so it must run only after signIn has stored
	 * them.
	 */
	private final Runnable loginServer = new Runnable() {
		@Override
		public void run() {
			LoginServer(domail_url + "?platform=" + PLATFORM + "&plateform_userid="
					+ mPlatformUserId + "&token=" + mToken);
		}
	};

	@Override
	protected void getUserId(String type) {
		signIn(false, new Runnable() {
			@Override
			public void run() {
				// Here the server login is not called directly; the handler message triggers the
				// next step.
				mHandler.sendEmptyMessage(LOGIN_SERVER_0);
			}
		});
	}

	@Override
	protected void accountLogin(String flag) {
		signIn(false, loginServer);
	}

	@Override
	protected void quickLogin(String flag) {
		signIn(true, loginServer);
	}

	@Override
	protected void checkLoginStatus() {
		sendMessageToUnityPlayer(Message.AUTH_STATUS, PlatformSdk.isLogined() ? "1" : "0");
	}

	@Override
	protected void loginChange() {
		// Logs out first so that the account login that follows shows the platform login again.
		PlatformSdk.logout();
		sendMessageToUnityPlayer(Message.AUTH_CHANGE, "");
		accountLogin("");
	}

	@Override
	protected void buyCommodityById(final String data) {
		try {
			// Finds the product whose "id" equals data in mProductList; null means the id is
			// unknown and the purchase fails at once.
			JSONObject goods = getJSONObjectByJSONArray("id", data, mProductList);
			if (goods == null) {
				sendMessageToUnityPlayer(Message.PAY_FAILED, data);
				return;
			}
			PlatformSdk.pay(this, goods.getString("name"), goods.getString("price"), mPaycallbackUrl,
					new PlatformSdk.PayListener() {
						@Override
						public void onResult(boolean paid) {
							// The original data is echoed in every result so the game can tell
							// which purchase it concerns.
							sendMessageToUnityPlayer(paid ? Message.PAY_SUCCESS : Message.PAY_FAILED, data);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			// A product missing its name or price also ends as PAY_FAILED with the same data.
			sendMessageToUnityPlayer(Message.PAY_FAILED, data);
		}
	}

	@Override
	protected void showSocial() {
		PlatformSdk.userCenter(this);
	}
}
