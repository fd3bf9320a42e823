/*
 * Keeps one UDP push connection per process. It logs the user in with a signed packet and
 * acknowledges pushed messages. `init` must run before `getIntence`, and `login` starts two
 * background loops on the shared `UDPConnect`. One loop polls for incoming packets, which are
 * passed to handlers registered by `setHandler`. The other sends pings once
 * `OnlineService.islogin` has been set by the login reply handler. Both loops stop only when
 * `isRun` becomes false.
 */
package com.ixnevio.pushNotice;

import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.android.utl.Util;
import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.IMessageHandler;
import com.ixnevio.udp.UDPConnect;

import java.net.SocketException;

public class PushNoticeClient {
	private static PushNoticeClient pushNoticeClient;
	private UDPConnect connect;
	private static String username;
	private static boolean isInit = false;
	private Thread thread;
	private Thread pingThread;
	public boolean isRun = true;
	private PushNoticeClient(String ip, int port) throws SocketException {
		connect = new UDPConnect(ip, port);
		connect.connect();
	}
	/**
	 * Only the first call creates the connection. Later calls keep the original host and port but
	 * replace the user id used to sign the next login.
	 */
	public static synchronized void init(String ip, int port, String userid) throws SocketException{
		if(pushNoticeClient == null){
			pushNoticeClient = new PushNoticeClient(ip, port) ;
		
		}
		username = userid;
		isInit = true;
	}
	public void setRun(boolean isrun){
		this.isRun = isrun;
	}
	/**
	 * Returns null, after logging to stderr, if `init` has never run.
	 */
	public static PushNoticeClient getIntence(){
		if(!isInit){
			System.err.println("PushNoticeClient not init");
			return null;
		}
		return pushNoticeClient;
	}
	/**
	 * `connect()` rebuilds the socket after `close()` has cleared it. The thread fields are never
	 * reset, so each loop is started only on the first login.
	 */
	public synchronized void login() throws Exception{
		if (connect != null) {
			connect.connect();
			if(thread == null)
			{
				thread = new Thread(new UdpreciverRunnable(),
						"udpreciver");
				thread.start();
			}
			if(pingThread == null)
			{
				pingThread = new Thread(new UdpPingRunnable(), "udpping");
				pingThread.start();
			}
			
			// Login packet: type byte 1, then the signature, the timestamp and the user id. The
			// signature is the md5 of the time text followed by the user id; for example, time
			// 1000 and user "u7" gives md5("1000u7").
			long time = System.currentTimeMillis();
			String sign = Util.md5(time+username);
			UDPByteBuffer data = new UDPByteBuffer();
			data.writeUDPByte(1);
			data.writeUDPUTF(sign);
			data.writeUDPLong(time);
			data.writeUDPUTF(username);
			Log.d("udp", "1");
			Log.d("udp", sign);
			Log.d("udp",time+"");
			Log.d("udp", username);
			connect.send(data);
		}
	}
	/**
	 * Interrupting a loop only cuts its current sleep short. Both loops keep running while `isRun`
	 * stays true.
	 */
	public void close() {
		if(connect!=null) connect.close();
		if(thread!=null) thread.interrupt();
		if(pingThread!= null) pingThread.interrupt();
	}
	public void reLogin() throws Exception{
		this.close();
		this.login();
		
	}
	public void setHandler(int cmd,IMessageHandler handler)
	{
		connect.setHandler(cmd, handler);
	}
	/**
	 * Acknowledges a pushed message with type byte 2, the signature, the time, the user id and the
	 * message id.
	 */
	public void backMessage(String id ,long userid) throws Exception
	{
		long time = System.currentTimeMillis();
		
		Log.d("udp", "md5str:"+time+userid+id);
		// The empty string forces text concatenation. Without it, `time` and `userid` would be
		// added as numbers. For example, time 1000, user 42 and id "m1" sign "100042m1".
		String sign = Util.md5(time +""+userid+id);
		Log.d("udp", "sign:"+sign);
		UDPByteBuffer data = new UDPByteBuffer();
		data.writeUDPByte(2);
		data.writeUDPUTF(sign);
		data.writeUDPLong(time);
		data.writeUDPLong(userid);
		data.writeUDPUTF(id);
		connect.send(data);
		Log.d("udp", "backmessage:"+id);
		Log.d("udp", "backuserid:"+userid);
	}
	
	/**
	 * Waits one second between receive calls, and each receive can itself block for up to the
	 * socket timeout.
	 */
	class UdpreciverRunnable implements Runnable {
		@Override
		public void run() {
			while(isRun){
				try {
					Thread.sleep(1000);
					if(connect!=null) connect.recive();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Every 20 seconds sends a one-byte packet of type 0, but only after the server has confirmed
	 * login.
	 */
	class UdpPingRunnable implements Runnable
	{

		@Override
		public void run() {
			while(isRun){
				try {
					Thread.sleep(20000);
					if(connect != null && OnlineService.islogin){
						UDPByteBuffer data = new UDPByteBuffer();
						data.writeUDPByte(0);
						connect.send(data);
						Log.d("udp", "ping");
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			
		}
		
	}
}
