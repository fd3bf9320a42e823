/*
 * Runs Basic through GameCenterActivity against a stub server with files under
 * stubs/data/gameserver, waiting for the messages the game receives and the dialogs it shows.
 * Tests cover the server list and resource update with the database rows they leave, rejection of
 * wrong sizes and paths outside the root, app version updates, failed requests, server login with
 * the queries that follow, and step reports to the stats URL.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.GameHarness.await;
import static com.ixnevio.gamecenter.GameHarness.awaitDialog;
import static com.ixnevio.gamecenter.GameHarness.launch;
import static com.ixnevio.gamecenter.GameHarness.message;
import static com.ixnevio.gamecenter.GameHarness.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BasicTest {

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void serverListUpdatesResourcesThenSendsServers() throws Exception {
		serve();
		GameCenterActivity activity = launch();
		activity.serverList();
		// The first dialog must be confirmed before the server list is sent to the game.
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		JSONObject list = new JSONObject(await("get_server_list_sucess"));
		File root = new File(list.getString("resroot"));
		assertEquals(2, list.getJSONArray("servers").length());
		assertEquals(2, list.getJSONArray("serverUserinfo").length());
		// The version file, config and notice are written under the resource root named in the
		// list.
		assertEquals("1.0.0", read(new File(root, "ver.txt")));
		assertEquals("music=1\nsound=1\n", read(new File(root, "config.txt")));
		assertEquals(read(new File("stubs/data/gameserver/res/1/data/notice.txt")), read(new File(root, "data/notice.txt")));

		// 随包的文件记为 v 0，hash 未变的不再下载；hash 不同的下载后记为 v 1
		activity.updateInfoBasic();
		JSONArray rows = new JSONArray(await("data_sucess"));
		assertEquals(2, rows.length());
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// config.txt is expected as v 0 and every other file as v 1.
			assertEquals(row.getString("file").equals("config.txt") ? 0 : 1, row.getInt("v"));
		}
	}

	@Test
	public void resourceUpdateRejectsWrongSizeAndSkipsPathsOutsideRoot() throws Exception {
		String list = read(new File("stubs/data/gameserver/res/1/list.settings"));
		// Changing one declared size makes the downloaded file fail the size check, so the update
		// ends with the retry prompt.
		serve("res/1/list.settings", list.replace("|43", "|99"));
		launch().serverList();
		assertEquals("资源更新未完成，请重试,如果依然无法更新，请换个网络环境再试!", message(awaitDialog()));

		// The extra row's size 5 matches the five bytes served, so only its path can keep it out.
		serve("res/1/list.settings", list + "3|x|../outside.txt|5\n", "res/outside.txt", "12345");
		launch().serverList();
		assertEquals("账号：玩家", message(awaitDialog()));
		// The update still finishes, as the account dialog shows, but nothing is written beside
		// the resource root's folder.
		assertFalse(new File(Basic.fileSDRootPath).getParentFile().toPath().resolve("outside.txt").toFile().exists());

		// 列表行缺少大小：提示重试，不停在检测更新
		serve("res/1/list.settings", list + "3|x|data/more.txt\n");
		launch().serverList();
		AlertDialog retry = awaitDialog();
		assertEquals("资源更新未完成，请重试,如果依然无法更新，请换个网络环境再试!", message(retry));
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the retry runs the load and update again, which fails the same way and shows
		// the same prompt.
		assertEquals(message(retry), message(awaitDialog(retry))); // 重试时重新加载、更新
	}

	@Test
	public void newerServerVersionDownloadsThePackage() throws Exception {
		String newer = read(new File("stubs/data/gameserver/serverlist.json")).replace("\"1.0.0\"", "\"1.0.1\"");
		serve("serverlist.json", newer);
		GameCenterActivity activity = launch();
		activity.serverList();
		AlertDialog update = awaitDialog();
		assertEquals("发现新版本:1.0.1", shadowOf(update).getTitle());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// Idles the main looper every 20 ms for up to 10 seconds until the install activity is
		// started.
		for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose content equals what the stub
		// served.
		assertEquals("update package stand-in\n", read(new File(install.getData().getPath())));

		// 下载失败时提示重试或手动更新
		serve("serverlist.json", newer, "app/update.apk", null);
		activity = launch();
		activity.serverList();
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With no package content served, the download fails and a new dialog reports it.
		assertEquals("下载新版本失败！", message(awaitDialog(update)));

		// 版本号按段比较数值：已装 1.10.0 高于服务器的 1.9.0，不更新
		serve("serverlist.json", newer.replace("\"1.0.1\"", "\"1.9.0\"").replace("1.0.0|1", "1.10.0|1"));
		activity = launch();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.10.0";
		activity.serverList();
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// No update is offered, so the flow goes on to send the server list.
		assertEquals(2, new JSONObject(await("get_server_list_sucess")).getJSONArray("servers").length());
	}

	@Test
	public void failedServerListOffersRetry() throws Exception {
		serve("serverlist.json", null);
		launch().serverList();
		// The failure message carries an empty payload, and a retry prompt follows.
		assertEquals("", await("get_server_list_failed"));
		assertEquals("网络连接失败，请重试？", message(awaitDialog()));
	}

	@Test
	public void loginServerSendsAuthThenGameQueriesAnswer() throws Exception {
		serve();
		GameCenterActivity activity = launch();
		activity.LoginServer("http://127.0.0.1:18650/login.json?platform=306");
		JSONObject auth = new JSONObject(await("auth_sucess"));
		// The login URL must end with a 32-digit lowercase hex youkiaid.
		assertTrue(auth.getString("loginurl").matches(
				"http://127.0.0.1:18650/game/login\\?uid=5001&OS=Android&version=.*&youkiaid=[0-9a-f]{32}"));
		assertEquals("http://127.0.0.1:18650/game/", auth.getString("game_base_url"));
		assertEquals("1001", auth.getString("game_tongji_id"));

		activity.getShopPropsList();
		activity.getShopPropsList_pro();
		activity.getAppInfo();
		activity.platform();
		activity.platformUserId();
		assertEquals("60元宝", new JSONArray(await("pay_goods_list")).getJSONObject(0).getString("name"));
		assertEquals("月卡", new JSONArray(await("pay_goods_list_pro")).getJSONObject(0).getString("name"));
		JSONObject info = new JSONObject(await("get_app_info"));
		assertEquals("游戏中心", info.getString("appName"));
		assertEquals("1.0.0", info.getString("version"));
		assertEquals("10001", info.getString("platformUser"));
		assertEquals("306", await("get_platform_success"));
		assertEquals("10001", await("get_platform_userid_success"));

		// A login answer with empty data counts as failed authentication.
		serve("login.json", "{\"data\":{}}");
		activity.LoginServer("http://127.0.0.1:18650/login.json");
		assertEquals("", await("auth_failed"));
	}

	@Test
	public void stepInfoReportsToTheStatsUrl() throws Exception {
		final List<String> queries = new CopyOnWriteArrayList<String>();
		HttpServer stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stats.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		stats.start();
		try {
			GameCenterActivity activity = launch();
			// Points the stats reports at the local server, which records each query string.
			activity.baseUrl = "http://127.0.0.1:" + stats.getAddress().getPort() + "/";
			activity.stepInfo("3");
			activity.stepInfo("4", "update");
			for (long end = System.currentTimeMillis() + 10000; queries.size() < 2 && System.currentTimeMillis() < end;) {
				Thread.sleep(20);
			}
			String all = String.join("\n", queries);
			// The (?s) regex requires step 3's query to end right after platformId, so it has no
			// isupdate part.
			assertTrue(all, all.matches("(?s).*&step=3&platformId=306(\n|$).*"));
			// The two-argument call adds isupdate=1 after the platform id.
			assertTrue(all, all.contains("&step=4&platformId=306&isupdate=1"));
		} finally {
			stats.stop(0);
		}
	}
}
