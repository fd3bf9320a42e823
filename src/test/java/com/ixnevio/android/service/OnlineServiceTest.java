/*
 * Runs OnlineService under Robolectric against a real loopback UDP socket that plays the push
 * server. Tests check that start settings are saved, that the login packet carries an MD5 sign,
 * that pushes are acknowledged and notified once per id, that login is retried after 30 seconds,
 * and that a restart or a failed login still connects or schedules. receive idles the main looper
 * while polling, so work the service posts there runs, and it remembers the sender so send can
 * answer the service.
 */
package com.ixnevio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.udp.UDPConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {
	// The push client is a singleton for the whole JVM: every test talks to this one server socket.
	private static final int PORT = 18652;
	private static final String ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";
	/**
	 * Shared by all tests and created once; the 100 ms timeout turns each receive into a short
	 * poll.
	 */
	private static DatagramSocket server;
	/**
	 * The address of the last packet received, used as the target of every reply.
	 */
	private static SocketAddress client;
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("udp", Context.MODE_PRIVATE);

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new DatagramSocket(PORT, InetAddress.getByName("127.0.0.1"));
			server.setSoTimeout(100);
		}
		// Command -1 never matches because readUDPNumber returns 0..255, so this only reads and
		// discards for 300 ms.
		receive(-1, 300); // drains what earlier tests left
		// The flag is static, so it is reset before each test.
		OnlineService.islogin = false;
	}

	@Test
	public void logsInAcknowledgesMessagesAndNotifiesEachIdOnce() throws Exception {
		start("127.0.0.1", String.valueOf(PORT), "10001");
		assertEquals("127.0.0.1", prefs.getString("serverIp", null));
		assertEquals(String.valueOf(PORT), prefs.getString("serverPort", null));
		assertEquals("10001", prefs.getString("userName", null));
		assertEquals(ACTIVITY, prefs.getString("path_activity", null));
		// Command 1 is the login; its user must be the name given to start.
		assertEquals("10001", loginUser(receive(1, 5000)));
		answerLogin();

		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int round = 0; round < 2; round++) {
			UDPByteBuffer push = new UDPByteBuffer();
			// A push is command 4, then the user id as a long, the message id and the text.
			push.writeUDPByte(4);
			push.writeUDPLong(10001L);
			push.writeUDPUTF("m1");
			push.writeUDPUTF("新活动开始了");
			send(push);
			// The acknowledgement is command 2: sign, time, user id and message id.
			UDPByteBuffer ack = receive(2, 5000);
			assertNotNull("ack " + round, ack);
			String sign = ack.readUDPUTF();
			long time = ack.readUDPLong();
			assertEquals(10001L, ack.readUDPLong());
			assertEquals("m1", ack.readUDPUTF());
			// The sign is MD5 of the decimal time followed by user id and message id, e.g. time 5
			// gives md5("510001m1").
			assertEquals(md5(time + "10001m1"), sign);
			assertEquals("m1", prefs.getString("messageid", null));
			// the repeated id is acknowledged again but raises no second notification
			List<Notification> all = shadowOf(manager).getAllNotifications();
			// After both rounds there is still exactly one notification.
			assertEquals(1, all.size());
			Notification n = all.get(0);
			assertEquals("游戏中心", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("新活动开始了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue(n.contentIntent.isActivity());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(ctx.getPackageName(), open.getComponent().getPackageName());
			assertEquals(ACTIVITY, open.getComponent().getClassName());
		}
	}

	@Test
	public void logsInAgainWhenNotLoggedInAfter30Seconds() throws Exception {
		start("127.0.0.1", String.valueOf(PORT), "10002");
		assertEquals("10002", loginUser(receive(1, 5000)));
		// Real time passes but the looper clock does not, so the delayed retry must not have fired
		// yet.
		assertNull("no retry before the timeout", receive(1, 1500));
		// Moving the main looper's clock 30 seconds ahead runs the delayed login retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("10002", loginUser(receive(1, 5000)));
		answerLogin();
	}

	@Test
	public void restartWithNullIntentConnectsFromSavedSettings() throws Exception {
		prefs.edit().putString("serverIp", "127.0.0.1").putString("serverPort", String.valueOf(PORT))
				.putString("userName", "10004|10003").putString("path_activity", ACTIVITY).commit();
		// Android restarts a killed service with a null intent
		Robolectric.buildService(OnlineService.class).create().get().onStartCommand(null, 0, 1);
		// The saved user name is sent as it is, including the "|".
		assertEquals("10004|10003", loginUser(receive(1, 5000)));
	}

	@Test
	public void emptyServerIpOrPortConnectsNowhere() throws Exception {
		start("", String.valueOf(PORT), "10005");
		start("127.0.0.1", "", "10005");
		// Neither start with an empty value may save the settings.
		assertFalse(prefs.contains("serverIp"));
		assertFalse(prefs.contains("userName"));
		assertNull("nothing sent", receive(1, 1500));
	}

	@Test
	public void failedLoginStillSchedulesTheRetry() throws Exception {
		Field single = PushNoticeClient.class.getDeclaredField("pushNoticeClient");
		single.setAccessible(true);
		// Clearing the singleton makes the next start build a client for this unresolvable host;
		// the finally block clears it again so later tests get a fresh loopback client.
		single.set(null, null); // a client for a host that cannot be resolved
		try {
			// A pending IS_LOGIN_SUCCESS message on the service's handler shows the retry is
			// scheduled despite the failure.
			assertTrue(start("host.invalid", String.valueOf(PORT), "10006").handler
					.hasMessages(OnlineService.IS_LOGIN_SUCCESS));
		} finally {
			single.set(null, null);
		}
	}

	@Test
	public void sendReportsFailuresAndSendsEachPayload() throws Exception {
		UDPConnect connect = new UDPConnect("127.0.0.1", PORT);
		try {
			connect.send(new byte[] {9, 0});
			fail("sent before connect");
		} catch (IOException expected) {
		}
		connect.connect();
		// Each payload's second byte is its index, so lost or merged sends show up as missing
		// values.
		for (int i = 0; i < 200; i++) {
			connect.send(new byte[] {9, (byte) i});
		}
		Set<Integer> got = new HashSet<Integer>();
		DatagramPacket packet = new DatagramPacket(new byte[65500], 65500);
		for (long end = System.currentTimeMillis() + 5000; got.size() < 200 && System.currentTimeMillis() < end;) {
			try {
				server.receive(packet);
			} catch (SocketTimeoutException e) {
				continue;
			}
			// Packets of other shapes, such as a stray login retry, are skipped.
			if (packet.getLength() == 2 && packet.getData()[0] == 9) {
				// Masking keeps indexes 128..199 positive, so all 200 values stay distinct.
				got.add(packet.getData()[1] & 0xff);
			}
		}
		assertEquals(200, got.size());
		connect.close();
	}

	/** Starts the service the way Basic.startudppush does. */
	private OnlineService start(String ip, String port, String user) {
		Intent intent = new Intent(ctx, OnlineService.class);
		intent.putExtra("serverIp", ip);
		intent.putExtra("serverPort", port);
		intent.putExtra("userName", user);
		intent.putExtra("path_activity", ACTIVITY);
		intent.putExtra("CMD", "START");
		// Builds, creates and starts the service with this intent, then returns the instance so
		// tests can inspect it.
		return Robolectric.buildService(OnlineService.class, intent).create().startCommand(0, 1).get();
	}

	/** Checks a login packet's sign and returns its user name. */
	private static String loginUser(UDPByteBuffer login) throws Exception {
		assertNotNull("login", login);
		String sign = login.readUDPUTF();
		long time = login.readUDPLong();
		String user = login.readUDPUTF();
		// Fails unless the sign is MD5 of the decimal time followed by the user name.
		assertEquals(md5(time + user), sign);
		return user;
	}

	private void answerLogin() throws Exception {
		UDPByteBuffer answer = new UDPByteBuffer();
		// Command 1 with a status byte of 1 and a text is the login answer.
		answer.writeUDPByte(1);
		answer.writeUDPByte(1);
		answer.writeUDPUTF("登录成功");
		send(answer);
		// Polls for up to 5 seconds until the service reports the login.
		for (long end = System.currentTimeMillis() + 5000; !OnlineService.islogin && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertTrue("islogin", OnlineService.islogin);
	}

	private static void send(UDPByteBuffer out) throws Exception {
		byte[] bytes = out.toArray();
		// Sent to the address of the last packet received, which is the service's socket.
		server.send(new DatagramPacket(bytes, bytes.length, client));
	}

	/** The next packet of command cmd, or null after millis; idles the main looper meanwhile. */
	private static UDPByteBuffer receive(int cmd, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// Runs pending main-looper work before each poll, so delayed sends can go out while
			// waiting.
			shadowOf(Looper.getMainLooper()).idle();
			DatagramPacket packet = new DatagramPacket(new byte[65500], 65500);
			try {
				server.receive(packet);
			} catch (SocketTimeoutException e) {
				continue;
			}
			client = packet.getSocketAddress();
			UDPByteBuffer data = new UDPByteBuffer(packet.getData(), packet.getOffset(), packet.getLength());
			// A packet with another command is dropped and the wait continues.
			if (data.readUDPNumber() == cmd) {
				return data;
			}
		}
		return null;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros,
		// giving the same 32 lowercase hex digits as Util.md5.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
