/*
 * Holds the helpers shared by the activity tests. serve starts a local game server on
 * GameServerStub.PORT. launch builds a GameCenterActivity with mounted storage and a signed-out,
 * unpaid PlatformSdk. await and awaitDialog poll the main looper until a message to the game or a
 * new dialog appears. Server and served key are static, so consecutive tests asking for the same
 * overrides share one server; serve must run before launch so the activity's stats address finds
 * it.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.platform.sdk.PlatformSdk;
import com.server.game.GameServerStub;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** 测试共用：游戏服务器替身、启动界面、等待发给游戏的消息 */
class GameHarness {
	/**
	 * served holds the joined overrides of the running server and is null until the first call, so
	 * even serve() with no overrides (key "") starts one.
	 */
	private static HttpServer server;
	private static String served;

	/** 以 stubs/data/gameserver 起游戏服务器替身；overrides 为成对的 路径, 内容（null 为删除） */
	static void serve(String... overrides) throws IOException {
		String key = String.join("\n", overrides);
		// Same overrides as the running server: keep it, its data is unchanged.
		if (key.equals(served)) {
			return;
		}
		if (server != null) {
			// Stop with no delay so the port is free for the new server bound to the same PORT.
			server.stop(0);
		}
		Path data = new File("stubs/data/gameserver").toPath();
		if (overrides.length > 0) {
			// Overrides go into a fresh temp copy of the whole data folder, so the shared folder
			// is never written to.
			Path copy = Files.createTempDirectory("gameserver");
			try (Stream<Path> files = Files.walk(data)) {
				for (Path p : (Iterable<Path>) files::iterator) {
					if (Files.isRegularFile(p)) {
						Path to = copy.resolve(data.relativize(p));
						Files.createDirectories(to.getParent());
						Files.copy(p, to);
					}
				}
			}
			// Arguments must come in path/content pairs; e.g. serve("login.json", null) removes
			// login.json from the copy, so the server answers it with 404.
			for (int i = 0; i < overrides.length; i += 2) {
				Path p = copy.resolve(overrides[i]);
				// Deleting first lets a null content mean the file is absent.
				Files.deleteIfExists(p);
				if (overrides[i + 1] != null) {
					Files.write(p, overrides[i + 1].getBytes("UTF-8"));
				}
			}
			data = copy;
		}
		server = GameServerStub.start(data.toFile(), GameServerStub.PORT);
		served = key;
	}

	/** 有 SD 卡的设备上启动游戏界面，未登录平台，统计地址指向替身 */
	static GameCenterActivity launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformSdk.logout();
		PlatformSdk.setPaid(false);
		GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		// Statistics requests go to /stats on the local server and are answered, or given 404,
		// there.
		activity.baseUrl = "http://127.0.0.1:" + GameServerStub.PORT + "/stats";
		return activity;
	}

	/** 发给游戏的第 n 条 head 消息的 body（n 从 1 起），等待至多 10 秒 */
	static String await(String head, int n) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper runs posted callbacks, so messages the activity sends from
			// the main thread reach the log.
			shadowOf(Looper.getMainLooper()).idle();
			int seen = 0;
			// The whole log is rescanned on each pass and counted by head from launch, so n = 2
			// finds the second auth_status even after the first was awaited.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sendMessageToUnityPlayer")) {
				JSONObject msg = new JSONObject(item.msg);
				if (head.equals(msg.getString("head")) && ++seen == n) {
					// optString gives an empty string when a message has no body.
					return msg.optString("body");
				}
			}
			Thread.sleep(20);
		}
		// fail throws, so the return after it is never reached.
		fail("no message " + head);
		return null;
	}

	static String await(String head) throws Exception {
		return await(head, 1);
	}

	/** 等待一个新的提示框（不是进度框，与 previous 不同），至多 10 秒 */
	static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Only the latest dialog is checked. ProgressDialog extends AlertDialog and is
			// skipped, as is previous, so a caller can wait past a dialog it already handled.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != previous && dialog.isShowing()
					&& !(dialog instanceof ProgressDialog)) {
				return dialog;
			}
			Thread.sleep(20);
		}
		fail("no dialog");
		return null;
	}

	static AlertDialog awaitDialog() throws InterruptedException {
		return awaitDialog(null);
	}

	static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}
}
