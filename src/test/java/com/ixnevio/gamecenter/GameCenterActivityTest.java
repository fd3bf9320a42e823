/*
 * Drives GameCenterActivity's login, account-switch and payment calls under Robolectric and checks
 * the messages it sends to the game. Each test first runs setUp, which serves the default
 * game-server data and launches a signed-out activity. PlatformSdk's sign-in dialogs are answered
 * by clicking their buttons. Results are read back through GameHarness.await by message head.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.GameHarness.await;
import static com.ixnevio.gamecenter.GameHarness.awaitDialog;
import static com.ixnevio.gamecenter.GameHarness.launch;
import static com.ixnevio.gamecenter.GameHarness.message;
import static com.ixnevio.gamecenter.GameHarness.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.platform.sdk.PlatformSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {
	private GameCenterActivity activity;

	@Before
	public void setUp() throws Exception {
		serve();
		activity = launch();
		// Points domail_url at login.json on port 18650, the port GameServerStub.PORT uses, so
		// requests to that address are answered from stubs/data/gameserver.
		activity.domail_url = "http://127.0.0.1:18650/login.json";
	}

	@Test
	public void accountLoginSignsInThenLogsIntoTheGameServer() throws Exception {
		activity.checkLoginStatus();
		assertEquals("0", await("auth_status"));
		activity.accountLogin("");
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(new JSONObject(await("auth_sucess")).getString("loginurl").contains("uid=5001"));
		activity.checkLoginStatus();
		// await counts every auth_status logged since launch, so the one after sign-in is the
		// second; the first still reads 0.
		assertEquals("1", await("auth_status", 2));

		activity.showSocial();
		AlertDialog center = awaitDialog();
		assertEquals("账号：玩家", message(center));
	}

	@Test
	public void quickLoginThenPayUnpaidAndPaid() throws Exception {
		activity.quickLogin("");
		await("auth_sucess");
		activity.buyCommodityById("1");
		// Signed in, but launch left setPaid(false), so pay answers unpaid and pay_failed carries
		// the commodity id as its body.
		assertEquals("1", await("pay_failed"));
		PlatformSdk.setPaid(true);
		activity.buyCommodityById("2");
		assertEquals("2", await("pay_sucess"));
		activity.buyCommodityById("9");
		// Commodity 9 fails even while paid; it is the second pay_failed, after commodity 1.
		assertEquals("9", await("pay_failed", 2));
	}

	@Test
	public void cancelledOrFailedSignInTellsTheGame() throws Exception {
		activity.accountLogin("");
		awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await("login_cancle");

		// An empty platform.user makes PlatformSdk.signIn answer FAILED; the finally clears it so
		// later tests sign in as 玩家 again.
		System.setProperty("platform.user", "");
		try {
			activity.quickLogin("");
			await("login_failed");
		} finally {
			System.clearProperty("platform.user");
		}
	}

	@Test
	public void loginChangeSignsOutAndInAgain() throws Exception {
		activity.quickLogin("");
		await("auth_sucess");
		activity.loginChange();
		await("auth_chage");
		activity.checkLoginStatus();
		assertEquals("0", await("auth_status"));
		// After loginChange a new sign-in dialog is up; accepting it yields the second
		// auth_sucess.
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("auth_sucess", 2);
	}
}
