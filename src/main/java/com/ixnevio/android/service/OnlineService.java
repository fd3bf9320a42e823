/*
 * Keeps a push-notice client logged in to a server whose address, port and user list come from the
 * start intent or, when the intent is null, from the "udp" preferences file. onStartCommand merges
 * these settings, and startServer saves them, registers handlers on the client and logs in. It
 * then posts a delayed IS_LOGIN_SUCCESS message that checks the static islogin flag and retries
 * with START. Once startServer has run more than 20 times, the service stops itself. Messages
 * posted with BACK_SERVER_MESSAGE are acknowledged, checked against stored ids and shown as
 * notifications while the app is not in front.
 */
package com.ixnevio.android.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ixnevio.android.utl.ResourceUtils;
import com.ixnevio.android.utl.Util;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.service.LoginHandler;
import com.ixnevio.service.MessageHandler;
import com.ixnevio.service.PingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;

public class OnlineService extends Service{
	/**
	 * These are the what-codes that the handler field below switches on.
	 */
	public static final int BACK_SERVER_MESSAGE =0;
	public static final int IS_LOGIN_SUCCESS =1;
	public static final int SERVICE_OUTTIME =2;
	/**
	 * This is the delay in milliseconds, 30 s, before the login check runs.
	 */
	public static final int UDP_LOGIN_TIME_OUT =30000;
	/**
	 * Only read in this class, in the IS_LOGIN_SUCCESS case, where false triggers another login.
	 */
	public static boolean islogin=false;
	/**
	 * Set in onCreate and used as the Context for resource lookups in sendNotification.
	 */
	public static OnlineService onlineService ;
	/**
	 * These keys serve both as intent extra names and as keys in the "udp" preferences file.
	 */
	private static final String USERNAME ="userName";
	private static final String SERVERIP = "serverIp";
	private static final String SERVERPROT = "serverPort";
	private static final String MESSAGEID = "messageid";
	private static final String PATHACTIVITY = "path_activity";
	
	private static final String FILENAME="udp";
	/**
	 * Static count of startServer calls, never reset in this class; it survives service restarts
	 * within the same process.
	 */
	private static int startCount=0;
	String serverIp;
	String serverPort;
	String userName;
	String cmd;
	String PATH_ACTIVITY;
	private PushNoticeClient client=null;

	@Override
	public void onCreate() {
		super.onCreate();
		onlineService=this;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding is refused.
		return null;
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stored values are loaded first, so a null intent from a system restart reuses the last
		// saved settings.
		SharedPreferences mySharedPreferences = getSharedPreferences(FILENAME, Activity.MODE_PRIVATE);
		serverIp=mySharedPreferences.getString(SERVERIP, "");
		serverPort=mySharedPreferences.getString(SERVERPROT, "");
		userName=mySharedPreferences.getString(USERNAME, "");
		PATH_ACTIVITY=mySharedPreferences.getString(PATHACTIVITY, "");
		if (intent == null) {
			Log.d("udp", "onStartCommand: null");
			cmd="START";
		}else{
			// Any CMD other than START keeps the stored settings and leads to reLogin in
			// startServer.
			cmd = intent.getStringExtra("CMD"); 
			if("START".equals(cmd)){
				serverIp=intent.getStringExtra(SERVERIP);
				serverPort=intent.getStringExtra(SERVERPROT);
				String user=intent.getStringExtra(USERNAME);
				PATH_ACTIVITY=intent.getStringExtra(PATHACTIVITY);
				// userName is a "|"-separated list, and a new user is put in front unless already
				// present; with stored "b|c", user "a" gives "a|b|c", while user "b" leaves it
				// unchanged.
				if(!"".equals(userName.trim())){
					String[] userids=userName.split("\\|");
					for(int i=0;i<userids.length;i++)
					{
						if(user.equals(userids[i])){
							user="";
							break;
						}
					}
					if(!"".equals(user)){
						userName=user+"|"+userName;
					}
				}else{
					userName=user;
				}
			}
		}
		
		startServer(serverIp,serverPort,userName,cmd);
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId); 
	}
	
	private void sendNotification(Context mContext, String message) {
		Notification notification = new Notification();
		System.out.println("zhang");
		Intent mainIntent = new Intent();
		String PACKAGE = mContext.getPackageName();
		// Tapping the notification opens the activity named by PATH_ACTIVITY in this package, as a
		// new task.
		ComponentName com = new ComponentName(PACKAGE, PATH_ACTIVITY);
		mainIntent.setComponent(com);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mPintent = PendingIntent
				.getActivity(mContext, 0, mainIntent, 0);

		notification.icon = ResourceUtils.getDrawableId(onlineService, "ic_launcher");
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Android reads the pattern as initial delay, then on and off times: 0 ms wait, 100 ms on,
		// 200 ms off, 300 ms on.
		long[] vibrate = new long[4];
		vibrate[1] = 100;
		vibrate[2] = 200;
		vibrate[3] = 300;
		notification.vibrate = vibrate;
		System.out.println("NotifBroadCast sendNotification:"
				+ mContext.getString(ResourceUtils.getStringId(onlineService, "app_name"))
				+ ":" + message);

		notification.setLatestEventInfo(mContext,
				mContext.getString(ResourceUtils.getStringId(onlineService, "app_name")), message, mPintent);
		NotificationManager mManager = (NotificationManager) mContext
				.getSystemService(NOTIFICATION_SERVICE);
		// The current time serves as the id, so notifications posted in different milliseconds do
		// not replace each other.
		mManager.notify((int) System.currentTimeMillis(), notification);
	}
	
	protected void startServer(String serverIp,String serverPort,String userName,String cmd){
		Log.d("udp", "serverIp:"+serverIp);
		Log.d("udp", "serverPort:"+serverPort);
		Log.d("udp", "userName:"+userName);
		Log.d("udp", "cmd:"+cmd);
		Log.d("udp", "i:"+startCount);
		// The counter is raised before the check, so the 21st call stops the service instead of
		// connecting.
		startCount++;
		if(startCount>20){
				handler.sendEmptyMessage(SERVICE_OUTTIME);
		}
		else{
			// With any value blank, nothing is saved and no delayed check is posted, so no retry
			// follows.
			if(serverIp==null || serverIp.trim().length()==0 || "".equals(serverIp.trim())
					||  serverPort==null || serverPort.trim().length()==0 || "".equals(serverPort.trim())
					|| userName==null || userName.trim().length()==0 || "".equals(userName.trim())){
				Log.d("udp", "serverIp serverPort userName is null");
			}else{
				// Settings are saved before connecting, so restarts and the timeout retry read the
				// same values.
				SharedPreferences mySharedPreferences = getSharedPreferences(FILENAME, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString(SERVERIP,serverIp);
				editor.putString(SERVERPROT, serverPort);
				editor.putString(USERNAME, userName);
				editor.putString(PATHACTIVITY, PATH_ACTIVITY);
				editor.commit();
				// A non-numeric port throws NumberFormatException here, outside the try below.
				int port=Integer.parseInt(serverPort);
				
				try {
						PushNoticeClient.init(serverIp, port, userName);
						client =  PushNoticeClient.getIntence();
						// Handlers are registered on the client under numeric keys before login or
						// reLogin is called.
						client.setHandler(1, new LoginHandler());
						client.setHandler(4, new MessageHandler());
						client.setHandler(0, new PingHandler());
						if("START".equals(cmd)){
							Log.d("udp", "START");
							client.login();
						}else{
							Log.d("udp", "reLogin");
							client.reLogin();
						}
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Schedules a check after 30 s, also when the login failed. If islogin is still
					// false by then, the handler reconnects with START, which counts as another attempt.
					handler.sendEmptyMessageDelayed(IS_LOGIN_SUCCESS, UDP_LOGIN_TIME_OUT);//登录验证
			}
		}
	}
	
	
	/**
	 * A Handler created without a Looper binds to the thread constructing the service, so messages
	 * run on that thread.
	 */
	public Handler handler = new Handler() { 
        public void handleMessage(Message msg) {    
			switch (msg.what) {
			case BACK_SERVER_MESSAGE:
				Bundle data=msg.getData();
				String message=data.getString("message");
				String mess=data.getString("id");
				long userid=data.getLong("userid");
				try {
					// The acknowledgement is sent before the duplicate check, so duplicate
					// messages are acknowledged as well.
					PushNoticeClient.getIntence().backMessage(mess, userid);
					SharedPreferences mySharedPreferences = getSharedPreferences(FILENAME, Activity.MODE_PRIVATE);
					String messageids=mySharedPreferences.getString(MESSAGEID, "");
					boolean b=true;
					if(!"".equals(messageids.trim())){
						String[] str=messageids.split("\\|");
						for(int i = 0; i < str.length; i++)
						{
							if(mess.equals(str[i]))
							{
								b=false;
								break;
							}
						}
						if(b==true){
							// With ten or more stored ids and a new one, the list is cut to its
							// tenth entry before appending; "m1|…|m10" plus "m11" is stored as
							// "m10|m11".
							if(str.length>=10){
								SharedPreferences.Editor editor = mySharedPreferences.edit();
								editor.putString(MESSAGEID, str[9]);
								editor.commit();
							}
						}else{
							// already handled: skip the duplicate message
							break;
						}
					}
					// A notification is shown only while the app is not in front, but the id is
					// recorded either way.
					if(!Util.isTopActivity(getApplicationContext())){
						sendNotification(getApplicationContext(), message);
					}
					
					// The ids are read again so that a list shortened above is the one extended.
					String id=mySharedPreferences.getString(MESSAGEID, "");
					if(!"".equals(id.trim())){
						id=id+"|"+mess;
					}else{
						id=mess;
					}
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString(MESSAGEID, id);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("udp", e.toString());
				}
				break;
				
			case IS_LOGIN_SUCCESS:
				Log.d("udp", "IS_LOGIN_SUCCESS");
				// Pending checks are removed, so only the one that startServer posts next stays
				// queued.
				handler.removeMessages(IS_LOGIN_SUCCESS);
				if(!islogin){
					SharedPreferences mySharedPreferences = getSharedPreferences(FILENAME, Activity.MODE_PRIVATE);
					serverIp=mySharedPreferences.getString(SERVERIP, "");
					serverPort=mySharedPreferences.getString(SERVERPROT, "");
					userName=mySharedPreferences.getString(USERNAME, "");
					// The retry always does a full START login with the saved settings, not
					// reLogin.
					cmd="START";
					startServer(serverIp,serverPort,userName,cmd);
				}else{
					Log.d("udp", "login success");
				}
				break;
			case SERVICE_OUTTIME:
				Log.d("udp", "stopSelf  service");
				if(client!=null){
					// The client is told to stop running before the service stops itself.
					client.setRun(false);
				}
				stopSelf();
				break;
			} 
        }    

 };
	@Override
	public void onDestroy() {
		// Pending login checks are dropped, so no retry runs after the service is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
