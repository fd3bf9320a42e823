/*
 * Runs one session end to end. It starts the game and push servers on their default ports and
 * launches the activity. It then fetches the server list, signs in, loads the shop, buys item 1
 * and starts UDP push for user 5001. It returns only once a pushed text has become a notification,
 * and asserts nothing.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.GameHarness.await;
import static com.ixnevio.gamecenter.GameHarness.awaitDialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.ixnevio.android.service.OnlineService;
import com.server.game.GameServerStub;
import com.server.push.PushServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The README's start: runs GameCenterActivity under Robolectric with the game-server and
 * push-server stand-ins, and does what the game's scripts do. Each message to the game is
 * printed by the UnityPlayer stand-in. Not a test: mvn -B test -Dtest=GameStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

	@Test
	public void start() throws Exception {
		GameServerStub.start(new File("stubs/data/gameserver"), GameServerStub.PORT);
		PushServerStub push = new PushServerStub(PushServerStub.PORT);
		push.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameCenterActivity game = Robolectric.buildActivity(GameCenterActivity.class).setup().get();

		game.serverList();
		// the player presses 登录 in the platform's sign-in dialog
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("get_server_list_sucess");
		game.accountLogin("1");
		await("auth_sucess");
		game.getShopPropsList();
		game.buyCommodityById("1");
		game.startudppush("127.0.0.1", String.valueOf(PushServerStub.PORT), "5001");
		// Android starts the service with that intent
		Robolectric.buildService(OnlineService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
		// Polled without a timeout: the loop ends only once the service has logged in to the push
		// server.
		while (!OnlineService.islogin) {
			Thread.sleep(100);
		}
		// The text goes to every address that has logged in, here the service's socket.
		push.push("活动已开启，快来领取奖励");
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Idling the main looper lets work posted to the main thread run; there is no timeout, so
		// the example hangs if no notification appears.
		while (shadowOf(notifications).size() == 0) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
