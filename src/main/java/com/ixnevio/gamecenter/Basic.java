/*
 * Base Unity activity that drives the launcher's startup sequence before handing control to the
 * game. serverList fetches the server list and version data, then forces an app update if the
 * server version is newer. Otherwise updateVer syncs resource files: bundled assets are copied to
 * external storage on a new install version, and changed files are downloaded by comparing hashes
 * stored through DatabaseManager. Results flow back through mHandler on the main thread and reach
 * Unity as JSON head/body messages via sendMessageToUnityPlayer. Subclasses supply login, purchase
 * and social behaviour through the abstract methods.
 */
package com.ixnevio.gamecenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.peldevik.xianjian.guopan.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.FileOperationUtil;
import com.ixnevio.gamecenter.utl.ProgressDialogUtl;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;
import com.ixnevio.sdk.utils.BaseHelper;
import com.ixnevio.sdk.utils.DialogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement the abstract hooks (getUserId, accountLogin, quickLogin,
 * buyCommodityById and the others), and serverList's success path always ends by calling
 * getUserId("1").
 */
@SuppressLint("NewApi")
public abstract class Basic extends UnityPlayerActivity {
	private static final String TAG = "Basic";

	/**
	 * What mHandler does for each code: SERVERLIST calls getUserId, LOGIN_SERVER_0 fetches
	 * per-server user info, and SERVERLIST_SUCCESS sends the combined result to Unity.
	 */
	public static final int SERVERLIST = 0x0;
	public static final int LOGIN_SERVER_0 = 0x1;
	public static final int SERVERLIST_SUCCESS = 0x2;

	/**
	 * isDebugMode reads these three constants; with CMODE set to "release" it compares RELEASE
	 * with "debug", so debug mode comes out false.
	 */
	public final String CMODE="release";
	public final String DEBUG="debug";
	public final String RELEASE="release";
	
	protected final String PLATFORM = "306";
	String ixnevio_sendDeviceIdBaseUrl="http://auth.example/index.php"; 
	protected JSONArray mServerList = null;
	protected String mCurrentServerUrl = "";
	
	protected String mServerListUrl="";
	protected String domail_url;
	protected String mPaycallbackUrl="";

	protected String mVersionName = "";
	protected String mAppUrl = "";
	protected final String OS = "Android";
	protected final String version = android.os.Build.VERSION.RELEASE;

	
	protected String mPaycallback_key;
	
	String SDPath;
	protected Context ctx;

	protected String mAppName;
	protected String mGameUserId, mGameUserName, mPlatformUserId;
	protected String mPlatformUserName;
	protected JSONArray mProductList,mProductList_pro;
	protected String ixnevio_deviceid = "";

	// 下载
	public static String fileSDRootPath;
	/**
	 * Filled from the server list response; DownURLData appends resVer to it to form the resource
	 * URL root.
	 */
	private String fileUrlPath;
	/**
	 * Chosen in serverList from the res_version entry whose version equals the installed
	 * versionName; if no entry matches it keeps its previous value.
	 */
	private String resVer;
	private ProgressDialog progressDialog;


	/**
	 * Set by getServerUserinfo; when it is null, SERVERLIST_SUCCESS sends an empty string in its
	 * place.
	 */
	JSONArray serverUserinfo;

	public String mCurrentServerId;

	protected abstract void checkLoginStatus();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Field initializers run during construction, before onCreate, so the empty-string
		// initializer on ixnevio_deviceId_phone does not overwrite this value.
		ixnevio_deviceId_phone=get_ixnevio_deviceId();
	}
	 /**
	  * Builds a device fingerprint by concatenating the telephony device id, thirteen Build fields
	  * and ANDROID_ID. It hashes the result with MD5 and returns the 16-byte digest as 32
	  * lowercase hex characters.
	  */
	 private String get_ixnevio_deviceId(){
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		String android_id=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		String m_szDevIDShort = ""// 由设备的各项 Build 信息拼接
	                 + android.os.Build.BOARD + android.os.Build.BRAND
	                 + android.os.Build.CPU_ABI
	                 + android.os.Build.DEVICE
	                 + android.os.Build.DISPLAY
	                 + android.os.Build.HOST + android.os.Build.ID
	                 + android.os.Build.MANUFACTURER
	                 + android.os.Build.MODEL
	                 + android.os.Build.PRODUCT + android.os.Build.TAGS
	                 + android.os.Build.TYPE + android.os.Build.USER; // 13 项
		String m_szLongID = szImei + m_szDevIDShort + android_id; // IMEI + Build 信息 + ANDROID_ID
		System.out.println(m_szLongID);
		// 再求一个 MD5 校验
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		// 然后我们生成一个16进制字符串
		byte[] p_md5Data = m.digest();
		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255. Values up to 0xF get a leading
			// zero, so byte 0x0A becomes "0a" instead of "a" and every byte adds exactly two
			// characters.
			int b = (0xFF & p_md5Data[i]);
			// 转为16进制
			if (b <= 0xF)
				m_szUniqueID += "0";
			m_szUniqueID += Integer.toHexString(b);
		} // hex string to lowercase
		return m_szUniqueID.toLowerCase();
	}
	 /**
	  * Holds the hashed fingerprint from onCreate; LoginServer passes it as the youkiaid parameter
	  * of the login URL.
	  */
	 protected String ixnevio_deviceId_phone = "";
	 protected abstract void  loginChange();
	 
	/**
	 * Starts the startup chain: it shows a progress dialog, builds the list URL from the
	 * SERVER_LIST manifest meta-data, and posts the request. The callback handles parsing, the
	 * forced-update check and the resource sync.
	 */
	protected void serverList() {
		DialogManager.showProgress(this, "", "加载服务器列表", true, false);
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			PackageInfo info2 = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			final String versionName = info2.versionName;

			mServerListUrl = info.metaData.getString("SERVER_LIST");
			// Picks the separator: a URL with a query already, such as "a?x=1", gets "&ver=",
			// while one without gets "?ver=". The package name is always appended after it.
			if (mServerListUrl.indexOf("?") > 0) {
				mServerListUrl += "&ver=";
			} else {
				mServerListUrl += "?ver=";
			}
			mServerListUrl += URLEncoder.encode(versionName);
			mServerListUrl +="&pkn="+getPackageName();
			System.out.println(mServerListUrl);
			HttpConnect c = new HttpConnect();
			// Each early return below leaves SERVERLIST unsent, so getUserId runs only when
			// parsing succeeds, no forced update is needed, and the resource sync reports success.
			c.post(mServerListUrl, new CallBack() {
				@Override
				public void callBack(String response) {
					DialogManager.dismiss();
					try {

						JSONObject jsonObj = new JSONObject(response);
						BaseHelper.log("mServerListUrl", jsonObj.toString());
						mServerList = jsonObj.getJSONArray("data");
						domail_url = jsonObj.getString("domain_url");
						mVersionName =jsonObj.getString("version");
						fileUrlPath = jsonObj.getString("android_res_url");
						mAppUrl = jsonObj.getString("app_url");
						mVerNotice = jsonObj.getString("update_notice");

						
						// Expects entries joined by "_", each being "version|resVersion". For
						// example, "1.0.2|r5_1.0.3|r6" with installed "1.0.3" gives the pieces
						// "1.0.3" and "r6", so resVer becomes "r6".
						String res_ver = jsonObj.getString("res_version");
						String re[] = res_ver.split("_");

						boolean flag = false;

						for (int i = 0; i < re.length; i++) {
							String verString[] = re[i].split("\\|");
							for(int j=0;j<verString.length;j++){
								if(versionName.equals(verString[0])){
									if(verString.length>1)
										resVer=verString[1];
									flag = true;
									break;
								}
							}
							if (flag) {
								break;
							}
						}

						BaseHelper.log("服务器列表 mServerList: ",
								mServerList.toString());
						// A negative compareVersion result means the installed version is older
						// than the server's, for example "1.2" against "1.10". The user is then
						// shown the non-cancelable update dialog and startup stops here.
						if ((mVersionName == null ||compareVersion(versionName, mVersionName) < 0)) {// 强制更新
						
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									verError(mVersionName);
								}
							});
							return;
						} 
						
						// updateVer copies assets, downloads changed resources and reports false
						// on any failure. Its own dialogs offer a retry through serverList.
						if(!updateVer(versionName)){
							System.out.println("break");
							return;
						}
						
						

					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.log("Basic", "获取服务器列表异常");
						// Any parse or sync exception informs Unity, then offers a non-cancelable
						// retry dialog that calls serverList again, or closes the activity.
						sendMessageToUnityPlayer("get_server_list_failed", null);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										Basic.this);
								builder.setMessage("网络连接失败，请重试？");
								builder.setTitle("提示");

								builder.setPositiveButton("重试",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												serverList();
												dialog.dismiss();
											}
										});

								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												finish();
											}
										});
								AlertDialog dialog = builder.create();
								dialog.setCancelable(false);
								dialog.show();

							}
						});

						return;
					}
					// Reached only after a full successful pass; mHandler then continues on the
					// main thread.
					mHandler.sendEmptyMessage(SERVERLIST);
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			sendMessageToUnityPlayer("get_server_list_failed", "获取服务器列表地址错误");
			e.printStackTrace();
			DialogManager.dismiss();

		}
	}
	/**
	 * Created with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to the main looper and UI work here is safe from the network callbacks.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVERLIST:
				getUserId("1");
				break;
			case LOGIN_SERVER_0:
				getServerUserinfo();
				break;
			case SERVERLIST_SUCCESS:
				JSONObject jsonObject = new JSONObject();
				try {
					// fileSDRootPath is set in updateVer, so Unity receives a usable resource root
					// only after the resource sync has run.
					jsonObject.put("resroot",fileSDRootPath+"/");
					jsonObject.put("servers", mServerList);
					if (serverUserinfo != null) {
						jsonObject.put("serverUserinfo", serverUserinfo);
					} else {
						jsonObject.put("serverUserinfo", "");
					}
					System.out.println("serverUserinfo:"+serverUserinfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendMessageToUnityPlayer("get_server_list_sucess",
						jsonObject.toString());
				break;
			}
		}
	};

	
	protected abstract void getUserId(String type);

	/**
	 * 附加参数服务器
	 * 
	 * @param url
	 */
	protected void LoginServer(String url) {
		// Posts the given login URL and, on success, stores game identity, pay callback and
		// product lists from the response's data object, then sends Unity an auth_sucess payload.
		// Any missing required key or bad JSON ends in auth_failed.
		DialogManager.showProgress(Basic.this, "", "正在登录....", true, false);
		HttpConnect conn = new HttpConnect();
		Log.i("登录Nimbus :", url);
		conn.post(url, new CallBack() {
			@Override
			public void callBack(String response) {
				DialogManager.dismiss();
				try {
					System.out.println("centerurl:" + response);
					JSONObject json = new JSONObject(response);
					BaseHelper.log("centerurl", json.toString());
					JSONObject data = json.getJSONObject("data");
					mAppName = data.getString("gamename");
					mGameUserId = data.getString("userid");
					mGameUserName = data.getString("nickname");
					mPlatformUserId = data.getString("plateform_userid");
					mPaycallbackUrl = data.getString("paycallback");
					
					String goods_list = data.getString("goods_list");
					String goods_list_pro = data.getString("good_list_pro");
					
					String game_tongji_id = data.getString("game_tongji_id");
					// paycallback_key is optional: a missing key is swallowed and mPaycallback_key
					// keeps its old value.
					try {
					mPaycallback_key = data.getString("paycallback_key");
				} catch (Exception e) {
					
				}
					mProductList_pro = new JSONArray(goods_list_pro);
					mProductList = new JSONArray(goods_list);
					String loginurl = data.getString("loginurl");
					String game_base_url = data.getString("game_base_url");

					JSONObject jsonObj = new JSONObject();
					// The server-supplied loginurl is assumed to contain a query already, because
					// OS, version and the hashed device id are appended with "&".
					jsonObj.put("loginurl", loginurl + "&OS=" + OS
							+ "&version=" + version + "&youkiaid="+ixnevio_deviceId_phone+"");
					jsonObj.put("game_base_url", game_base_url);
					jsonObj.put("game_tongji_id", game_tongji_id);
					jsonObj.put("pushtoken", "1");// 登录成功，可以推送了
					sendMessageToUnityPlayer("auth_sucess", jsonObj.toString());


				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println(e.toString());
					BaseHelper.log("Basic", "登录Nimbus服务器异常");
					// Unity gets an empty body here; a partly parsed response may already have
					// updated some of the fields above.
					sendMessageToUnityPlayer("auth_failed", "");
				}
			}
		});
	}

	private String mVerNotice = "";
	private String deviceId;

	protected String helpStr1 = "", helpStr2 = "", helpStr3 = "", helpStr4 = "";

	protected String mVersionDownload = "";

	/**
	 * Reports app name, package, version, platform code, platform user id and a device id to
	 * Unity. Any failure is only printed, so Unity receives no get_app_info message then.
	 */
	protected void getAppInfo() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String versionName = info.versionName;

			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			this.deviceId = telephonyManager.getDeviceId();
			// Falls back to ANDROID_ID when the telephony id is null or blank.
			if (deviceId == null || deviceId.trim().length() == 0) {
				this.deviceId = Settings.Secure.getString(
						this.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			JSONObject json = new JSONObject();
			json.put("appName", getResources().getString(R.string.app_name));
			json.put("appId", getPackageName());
			json.put("version", info.versionName);
			json.put("platform", PLATFORM);
			json.put("platformUser", mPlatformUserId);
			json.put("deviceId", this.deviceId);

			sendMessageToUnityPlayer("get_app_info", json.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps every Unity message as {"head":..., "body":...} and delivers it to the OnGetMessage
	 * method of the AndroidSDKManager object.
	 */
	protected void sendMessageToUnityPlayer(String head, String msg) {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("head", head);
			// JSONObject.put with a null value removes the key, so calls passing null produce a
			// message with no body field.
			jsonObj.put("body", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("sendMessageToUnityPlayer", jsonObj.toString());
		// Because isDebugMode returns false with the current constants, the message is always
		// forwarded to Unity.
		if (!isDebugMode()) {
			UnityPlayer.UnitySendMessage("AndroidSDKManager", "OnGetMessage",
					jsonObj.toString());
		}

	}

	/**
	 * 通过keyword 获取list 中的元素
	 * 
	 * @param keyWord
	 * @param value
	 * @param arr
	 * @return
	 * @throws JSONException
	 */
	protected JSONObject getJSONObjectByJSONArray(String keyWord, String value,
			JSONArray arr) throws JSONException {
		// Linear search returning the first element whose keyWord string equals value, or null
		// when none match. An element lacking keyWord makes getString throw JSONException and
		// aborts the search.
		JSONObject jsonObj;
		for (int i = 0; i < arr.length(); i++) {
			jsonObj = arr.getJSONObject(i);
			String actual = jsonObj.getString(keyWord);
			if (actual.equals(value)) {
				return jsonObj;
			}
		}
		return null;
	}

	protected abstract void buyCommodityById(String data);

	protected void platform() {
		sendMessageToUnityPlayer("get_platform_success", PLATFORM);
	}

	protected void platformUserId() {
		sendMessageToUnityPlayer("get_platform_userid_success", mPlatformUserId);
	}

	/**
	 * 是否为调试模式
	 * 
	 * @return
	 */
	protected Boolean isDebugMode() {
		// Only RELEASE or DEBUG is checked, depending on CMODE. With CMODE "release" the result is
		// "release".equals("debug"), which is false.
		Boolean debug = false;
		if(CMODE=="release"){
			debug=RELEASE.equals("debug")? true : false ;
		}
		else if(CMODE=="debug"){
			debug=DEBUG.equals("debug")? true : false ;
		}
		
		return debug;
	}

	/**
	 * 获取商品列表
	 */
	protected void getShopPropsList() {
		// Depends on LoginServer having parsed goods_list; before that mProductList is null and
		// this call throws.
		sendMessageToUnityPlayer("pay_goods_list", this.mProductList.toString());
	}
	protected void getShopPropsList_pro() {
		sendMessageToUnityPlayer("pay_goods_list_pro", this.mProductList_pro.toString());
	}

	/**
	 * 用户登录
	 * @param flag
	 */
	protected abstract void accountLogin(String flag);
	
	/**
	 * 获取服务器用户数据
	 */
	protected void getServerUserinfo() {
		// Reads the endpoint from the GET_SERVERUSERINFO_LIST meta-data, queries it with the
		// platform user id, and always continues with SERVERLIST_SUCCESS. It does so even when the
		// response does not parse.
		DialogManager.showProgress(this, "", "正在获得用户信息....", true, false);
		String getUserinfoUrl = null;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			getUserinfoUrl = info.metaData.getString("GET_SERVERUSERINFO_LIST");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url;
		
		// If the meta-data lookup failed, getUserinfoUrl is null and string concatenation turns it
		// into the text "null".
		url = getUserinfoUrl + "?userid=" + mPlatformUserId;
		
		HttpConnect conn = new HttpConnect();
		System.out.println(url);
		conn.post(url, new CallBack() {

			@Override
			public void callBack(String response) {
				DialogManager.dismiss();
				System.out.println(response);
				try {
					// On a parse failure serverUserinfo keeps its previous value, which may be
					// null.
					serverUserinfo = new JSONArray(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Basic.this.mHandler.sendEmptyMessage(SERVERLIST_SUCCESS);
			}
		});
	}

	/**
	 * Used as the manual-update fallback; it opens mAppUrl in whatever app handles ACTION_VIEW.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Non-cancelable forced-update prompt: the message is the server's update_notice text, the
	 * update button starts downloadPackage, and the quit button ends the process with
	 * System.exit(0).
	 */
	protected void verError(String ver) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(mVerNotice);
		ab.setTitle("发现新版本:" + ver);
		ab.setCancelable(false);
		ab.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadPackage();
			}
		});

		ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		ab.show();
	}

	/**
	 * Offers the system settings screen or quitting the process.
	 */
	private void netError() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("网络未连接,请设置网络");
		ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivityForResult(intent, 0);
			}
		});

		ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		ab.show();
	}

	public final int UPDATE_VERSION = 0;
	private Boolean mCheckUpdate = true;

	/**
	 * APK download directory on external storage; downloadPackage writes update.apk here and case
	 * 4 opens the same path for installation.
	 */
	private String downPath = Environment.getExternalStorageDirectory()
			.getPath() + "/_pvz/";
	private int downBufferLength = 4096;
	private String updateFileName = "update.apk";
	private Boolean updating = false;
	private float fileBytesLoaded = 0;
	private float fileBytesTotal = 0;

	/**
	 * Downloads the new APK on a background thread while updateHandler, created here on the
	 * calling thread, drives the progress dialog. Message 2 updates progress, 3 reports failure
	 * with retry or manual update, 4 launches the package installer, and 5 handles cancellation.
	 */
	public void downloadPackage() {

		// The updating flag keeps a second tap from starting a parallel download; the cancel
		// button clears it, which stops the read loop.
		if (updating) {
			return;
		}
		final ProgressDialog mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mypDialog.setTitle("正在更新");
		mypDialog.setProgress(0);
		mypDialog.setCanceledOnTouchOutside(false);
		mypDialog.setIndeterminate(false); // 设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(true);// 设置ProgressDialog 是否可以按退回键取消
		mypDialog.setButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updating = false;
				mypDialog.hide();
			}
		});
		mypDialog.show();

		final Handler updateHandler = new Handler() {
			public void handleMessage(Message msg) {
				int percent;
				switch (msg.what) {

				case 2:
					// Progress is shown in whole percent: 1,234,567 of 5,000,000 bytes gives
					// 0.2469 × 10000 = 2469 after the int cast, then 2469 / 100 = 24.
					percent = (int) (fileBytesLoaded / fileBytesTotal * 10000) / 100;
					mypDialog.setProgress(percent);

					break;

				case 3:
					updating = false;
					mypDialog.hide();

					runOnUiThread(new Runnable() {
						public void run() {

							AlertDialog.Builder ab = new AlertDialog.Builder(
									Basic.this);
							ab.setMessage("下载新版本失败！");
							ab.setPositiveButton("重试",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											downloadPackage();
										}
									});
							ab.setNegativeButton("手动更新",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											openUrl(mAppUrl);
										}
									});
							ab.show();
						}
					});

					break;
				case 4:
					updating = false;
					mypDialog.hide();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					File file = new File(downPath + updateFileName);
					intent.setDataAndType(Uri.parse("file://"
							+ file.toString()),
							"application/vnd.android.package-archive");
					startActivity(intent);
					break;
				case 5:
					updating = false;
					mypDialog.hide();
					break;

				default:
					break;
				}
			}
		};

		// Reset before starting the worker; the worker writes fileBytesLoaded and fileBytesTotal,
		// which case 2 reads.
		updating = true;
		fileBytesLoaded = 0;
		fileBytesTotal = 0;
		new Thread() {
			public void run() {
				Boolean err = false;

				File apkDir;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(mAppUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					conn.connect();
					// getContentLength returns -1 when the server sends no length, and the percent
					// calculation then divides by that.
					fileBytesTotal = conn.getContentLength();
					is = conn.getInputStream();
					apkDir = new File(downPath);
					if (!apkDir.exists()) {
						apkDir.mkdir();
					}
					if (!apkDir.exists()) {
						// 下载失败可以提示用户新建目录
						updateHandler.sendEmptyMessage(3);
						return;
					}
					if (!apkDir.exists()) {
						apkDir.mkdir();
					}
					if (!apkDir.exists()) {
						// 下载失败可以提示用户新建目录
						updateHandler.sendMessage(updateHandler
								.obtainMessage(3));
						return;
					}
					// Any earlier update.apk is deleted so the new download starts from an empty
					// file.
					File apkFile = new File(downPath + updateFileName);
					if (apkFile.exists()) {
						apkFile.delete();
					}
					apkFile.createNewFile();
					fos = new FileOutputStream(apkFile);
					int numread = 0;
					int count = 0;
					byte[] buf = new byte[downBufferLength];

					// Each chunk posts a progress message; a read of zero or less (-1 at end of
					// stream) is treated as the end and triggers the install message.
					while (updating) {
						numread = is.read(buf);
						count += numread;
						fileBytesLoaded = count;
						Message m = updateHandler.obtainMessage(2);
						updateHandler.sendMessage(m);
						if (numread <= 0) {
							// 下载成功
							updateHandler.sendEmptyMessage(4);
							break;
						}
						fos.write(buf, 0, numread);
					}
					// Reached with updating false only after the cancel button cleared it
					// mid-download; the dialog is then just hidden.
					if (!updating) {
						updateHandler.sendEmptyMessage(5);
					}
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					err = true;
				} catch (IOException e) {
					e.printStackTrace();
					err = true;
				} finally {
					try {
						if (fos != null) fos.close();
						if (is != null) is.close();
					} catch (IOException e) {
					}
				}
				// A malformed URL or an I/O failure after the streams are closed shows the
				// retry/manual-update dialog.
				if (err) {
					updateHandler.sendEmptyMessage(3);
				}

			}
		}.start();
	}

	// 按 "." 分段比较版本号，两段都是数字时比较数值，缺的段算 0
	private static int compareVersion(String a, String b) {
		// Examples: "1.10" vs "1.9" compares 10 with 9 and returns positive, "1.0" vs "1.0.0" pads
		// to 0 and returns 0, and "1.0a" vs "1.0b" falls back to String.compareTo.
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * Prepares the resource root under external storage, recopies bundled assets when the
	 * installed version differs from the one recorded in ver.txt, then runs DownURLData. Steps 15
	 * and 16 are reported to the stats endpoint around it, and the result is false without mounted
	 * storage or on any sync failure.
	 */
	private boolean updateVer(String ver){
		stepInfo("15");
		boolean isSuccessUpdate=false;
	 	System.out.println("version name:"+ver);
		// Without mounted external storage it shows an error and returns false, so startup stops
		// in serverList.
		boolean hasSD=Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (!hasSD) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UpdateAppUtl.networkError(Basic.this,"没有SD卡，请安装sd卡",null); 
				}
			});
			
			return isSuccessUpdate;
		}
		SDPath=Environment.getExternalStorageDirectory().getPath();
		// The root is <external storage>/ixnevio/<package>; copyData, DownURLData, isUnderResRoot
		// and Unity's resroot all use this shared static value.
		fileSDRootPath=SDPath+"/ixnevio/"+getPackageName();
		File file=new File(fileSDRootPath);
		if(!file.exists() || !file.isDirectory() ){
			file.mkdirs();
		}
		String verFilePath=fileSDRootPath+"/ver.txt";
		String saveVer=UpdateAppUtl.readSaveVer(verFilePath);
		
		// ver.txt records the app version whose bundled assets were last copied, so the full copy
		// runs once per installed version. Changed files are then covered by DownURLData.
		if(!ver.equals(saveVer)){
			copyData();
			UpdateAppUtl.writeSaveVer(verFilePath, ver);
		}
		else{
			System.out.println("ver == saveVer");
		}


		// The sync result becomes the return value; a false here stops serverList before
		// getUserId.
		isSuccessUpdate=DownURLData();
		stepInfo("16");
		 
		 return isSuccessUpdate;
	}

	private String superFileName="StreamingAssets";
	private String downNotice;
	private HandlerThread mSDKSetupThread;
	
	
	/**
	 * Three passes over the remote resource list. First it downloads list.settings and writes only
	 * new or changed entries to update.txt. Then it sums their sizes, and finally it downloads
	 * each file, checks its size and records its hash with v=1. Returns false after showing a
	 * retry dialog on any failure, otherwise true.
	 */
	private boolean DownURLData(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialogUtl.showProgress(ctx, "正在检测更新....", true);
			}
		});
		// Remote files live under fileUrlPath + resVer; the list and each resource are fetched
		// relative to this root.
		String urlRoot=fileUrlPath+resVer;

		String settingURl=urlRoot+"/list.settings";
		// 下载
		String settingPath=fileSDRootPath+"/URL/setting.txt";
		String updatePath=fileSDRootPath+"/URL/update.txt";
		System.out.println(settingPath);
		System.out.println(settingURl);
		boolean downError;
		try {
			// A true result is treated as success; when it is false or throws, the whole check is
			// skipped and the method still returns true.
			downError = UpdateAppUtl.downfile( this,settingURl, settingPath);
		} catch (Exception e1) {
			System.out.println(e1);
			downError=false;
			
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialogUtl.dismiss();
			}
		});
		// The nested try/catch covers all three passes; any exception there, such as a short line
		// or a non-numeric size, ends with the retry dialog and false.
		if(downError){
			System.out.println("setting path down success");
			
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("正在检测更新....dialog");
						ProgressDialogUtl.showProgress(ctx, "正在检测更新....", true);
					}
				});
				InputStreamReader r = new InputStreamReader(new FileInputStream(new File(settingPath)), "UTF-8");
				BufferedReader br = new BufferedReader(r);
				DatabaseManager db=DatabaseManager.getIntence(ctx);
				
				File file=new File(updatePath);
				 if(file.isFile() && file.exists())
			            file.delete();
				 if(!file.getParentFile().exists())file.getParentFile().mkdirs();
				file.createNewFile();
				String totalcontext = "";
				System.out.println("while");
				while (true) {
					String l=br.readLine();
					// Reading stops at the first blank line, so entries after a blank line are
					// ignored.
					if(l == null || "".equals(l.trim())) {
						break;
					 }
					
					System.out.println(l);
					// Each line is expected as fields split by "|", with field 1 the hash, field 2
					// the relative file name and field 3 the size in bytes; lines with fewer than
					// three fields are skipped.
					String[] context=l.split("\\|");
					if(context.length<3)
						continue;
					
					String hash=context[1];
					String fileName=context[2];
					System.out.println("hash:"+hash);
					System.out.println("filename:"+fileName);
					String filePath=fileSDRootPath+"/"+fileName;
					// Entries whose resolved path would land outside the resource root are dropped
					// before anything is written.
					if(!isUnderResRoot(filePath))
						continue;
					System.out.println(filePath);
					System.out.println(new File(filePath).exists());
					// A file is skipped only when it exists and its stored hash equals the listed
					// one. A missing file or a changed hash queues the line and deletes its
					// database row, so an interrupted download is fetched again on the next run.
					if( new File(filePath).exists() ){
						String dbHash=db.SelectHash(fileName);
						
						if (dbHash == null || "".equals(dbHash.trim())) {
							Log.d("file",fileName);
						}
						if(hash.equals(dbHash)){
							System.out.println(fileName+"===");
							continue;
						}
						
					}
					// Stray CR or LF characters are stripped so the database delete matches the
					// stored name.
					fileName=fileName.replaceAll("\r|\n", "");
					db.delete(fileName);
					totalcontext+=l+"\n";
				}
				br.close();
				System.out.println("end while");
				// update.txt now holds only the lines still to download, and the next two passes
				// read it back.
				UpdateAppUtl.writeSaveUpdata(updatePath,totalcontext);
				 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ProgressDialogUtl.dismiss();
						}
					});	 
				 
				 
				DatabaseManager dbu=DatabaseManager.getIntence(ctx);
				
				InputStreamReader inu = new InputStreamReader(new FileInputStream(new File(updatePath)), "UTF-8");
				BufferedReader buff=new BufferedReader(inu);
				String lu;
				long total_size=0;
				while (true) {

					lu=buff.readLine();
				
					// Sums field 3 of every queued line; a line with fewer than four fields throws
					// here. Zero means nothing to fetch, so the download pass is skipped.
					if(lu == null || "null".equals(lu) || "".equals(lu.trim())){
						break;
					}
					total_size+=Long.valueOf(lu.split("\\|")[3]);
				}
				buff.close();
				// Lines that fail the root check in the download pass are skipped, but their size
				// still counts in total_size, so the percentage may not reach 100.
				if(total_size!=0L){
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						
							ProgressDialogUtl.showProgress(ctx, "更新中....", true);
						}
					});
					
					InputStreamReader read = new InputStreamReader(new FileInputStream(new File(updatePath)), "UTF-8");
					BufferedReader bufferedReader = new BufferedReader(read);
					String line;
					long size=0;
					int per=0 ;
					while (true) {
							line=bufferedReader.readLine();

						if(line == null || "".equals(line.trim())){
							break;
						 }
						 
						String[] context=line.split("\\|");
						
						String hash=context[1];
						String fileName=context[2];
						long web_filesize=Long.valueOf(context[3]);
						String filePath=fileSDRootPath+"/"+fileName;
						String urlPath=urlRoot+"/"+fileName;
						if(!isUnderResRoot(filePath))
							continue;
	
						InputStream inStream = null;
						OutputStream fs = null;
						try{
							// An existing target is deleted first; for a new file the missing
							// parent directories are created, and if that fails the method returns
							// false without a dialog.
							File destFile = new File(filePath);
					
							if (destFile.exists())
								new File(filePath).delete();
							else if(!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()){
								return false;
							}
							URL url=new URL(urlPath);
							System.out.println(urlPath);
							inStream=url.openConnection().getInputStream();
							
							fs=new FileOutputStream(filePath);
							int byteRead=0;
							
							byte[] buffer = new byte[1024*4];
							while((byteRead=inStream.read(buffer)) != -1){
								fs.write(buffer, 0, byteRead);
								size+=byteRead;
								// Percent of all queued bytes across every file: with total_size
								// 2,000,000, after 500,000 bytes p = 100 × 500000 / 2000000 = 25.
								// The UI is posted only when p changes, which keeps it to about
								// 100 posts.
								int p = (int)(100*size/total_size);
								final int fp=p;
								if(p != per){
									per = p;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											
											 ProgressDialogUtl.setMessage(fp+"%");
										}
									});
								}
							}
							fs.close();
							inStream.close();
							long fileSize=getFileSizes(new File(filePath));
							System.out.println("web_filesize:"+web_filesize);
							System.out.println("localfilesize:"+fileSize);
							// The size check compares the written file with field 3 of the list; a
							// mismatch offers a retry through serverList or closes the activity,
							// and returns false.
							if (fileSize != web_filesize) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										 AlertDialog.Builder builder = new AlertDialog.Builder(Basic.this);
						                    builder.setMessage("资源更新未完成，请重试,如果依然无法更新，请换个网络环境再试!"); 
						                    builder.setTitle("提示"); 
						                    builder.setPositiveButton("确认", 
						                    	new android.content.DialogInterface.OnClickListener() { 
						                    	public void onClick(DialogInterface dialog, int which) { 
						                    		dialog.dismiss(); 
						                    		runOnUiThread(new Runnable() {
														@Override
														public void run() {
															ProgressDialogUtl.dismiss(); 
														}
													});
						                    		serverList(); 
						                    		} 
						                    		}); 
						                    builder.setNegativeButton("取消",
						                    		new android.content.DialogInterface.OnClickListener() { 
							                    	public void onClick(DialogInterface dialog, int which) { 
							                    		dialog.dismiss(); 
							                    		finish(); 
							                    		} 
							                    		});
						                    AlertDialog dialog=builder.create();
						                    dialog.setCanceledOnTouchOutside(false);
						                    dialog.show(); 
									}
								});
								return false;
							}
						}catch (Exception e1) {
							// Streams are closed before the retry dialog so a partial file is not
							// left open; the partial file itself stays and is replaced on retry.
							try {
								if (fs != null) fs.close();
								if (inStream != null) inStream.close();
							} catch (IOException e2) {
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									 AlertDialog.Builder builder = new AlertDialog.Builder(Basic.this);
					                    builder.setMessage("网络连接错误？确认继续？"); 
					                    builder.setTitle("提示"); 
					                    builder.setPositiveButton("确认", 
					                    	new android.content.DialogInterface.OnClickListener() { 
					                    	public void onClick(DialogInterface dialog, int which) { 
					                    		dialog.dismiss(); 
					                    		runOnUiThread(new Runnable() {
													@Override
													public void run() {
														ProgressDialogUtl.dismiss(); 
													}
												});
					                    		serverList(); 
					                    		} 
					                    		}); 
					                    builder.setNegativeButton("取消",
					                    		new android.content.DialogInterface.OnClickListener() { 
						                    	public void onClick(DialogInterface dialog, int which) { 
						                    		dialog.dismiss(); 
						                    		finish(); 
						                    		} 
						                    		});
					                    AlertDialog dialog=builder.create();
					                    dialog.setCanceledOnTouchOutside(false);
					                    dialog.show(); 
								}
							});
							
							return false;
						}
						// The hash is recorded only after the size check passes, so the next run's
						// first pass skips this file.
						ContentValues contentValues=new ContentValues();
						contentValues.put("file", fileName);
						contentValues.put("hash", hash);
						contentValues.put("v", 1);
						dbu.insert(contentValues);
					}
					bufferedReader.close();
					 runOnUiThread(new Runnable() {
							@Override
							public void run() {
								System.out.println("dismiss....dialog");
								ProgressDialogUtl.dismiss();
							}
						});	
				}
				
			} catch (Exception e1) {
				
				runOnUiThread( new Runnable() {
						@Override
						public void run() {
							System.out.println("dismiss....dialog Exception");
							ProgressDialogUtl.dismiss(); 
							UpdateAppUtl.networkError(Basic.this, "资源更新未完成，请重试,如果依然无法更新，请换个网络环境再试!",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											serverList();
										}
									});
						}
					});
				return false;
			}
		}
		// Also reached when the list download did not succeed, so that case lets startup continue.
		return true;
	}

	/**
	 * Returns FileInputStream.available() for an existing file, or 0 when the file is missing.
	 */
	public long getFileSizes(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			System.out.println("文件不存在");
		}
		return size;
	}
	
	
	/**
	 * Compares canonical paths so that "." and ".." segments are resolved before the check. With
	 * root /sd/ixnevio/pkg, "a/b.dat" passes, while "../x" resolves to /sd/ixnevio/x and fails.
	 * The trailing separator also rejects the root itself and siblings such as /sd/ixnevio/pkg2.
	 */
	private boolean isUnderResRoot(String filePath) throws IOException {
		String root = new File(fileSDRootPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(root + File.separator);
	}

	/**
	 * Wipes the resource root and the whole hash table, then copies every asset listed in
	 * StreamingAssets/list.settings into the root, inserting each hash with v=0. Returns false
	 * when an exception interrupts the copy.
	 */
	private boolean copyData() {
		FileOperationUtil.deleteDirectory(fileSDRootPath);
		boolean b=false;
		String encoding = "UTF-8";
		System.out.println("copyData");
		DatabaseManager db = DatabaseManager.getIntence(ctx);
		db.deleteAll();
		// total starts at 1 and grows per line, so it ends as line count + 1. For three lines sum
		// is 4 and the progress maximum matches the final value of i.
		int total = 1;
		try {
			InputStream settingStream = getResources().getAssets().open(superFileName+"/list.settings");
			if (settingStream != null) {
				System.out.println("setting inputstream ! = null");
				InputStreamReader r = new InputStreamReader(settingStream, encoding);
				BufferedReader br = new BufferedReader(r);
				total = 1;
				while (true) {
					String line = br.readLine();
					if(line == null ){
						break;
					 }
					 total++;
				}
				br.close();
			}else{
				System.out.println("setting inputstream  == null");
				return b;
			}
			// 行数 + 1，作为复制进度的总数
			final int sum = total;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressDialogUtl.showProgress(ctx, "第一次启动较慢，请耐心等待（不消耗流量）\n", sum, true);
				}
			});
			InputStream listStream = getResources().getAssets().open(superFileName+"/list.settings");
			InputStreamReader read = new InputStreamReader(listStream, encoding);
			BufferedReader bufferedReader = new BufferedReader(read);
			String line;
			int i = 1;
			while (true) {
					line=bufferedReader.readLine();

					 if(line == null || "".equals(line.trim())){
						break;
					 }
					 
					String[] context=line.split("\\|");
					String hash=context[1];
					String fileName=context[2];
					
					// Each entry's file is read from StreamingAssets under the same relative name
					// it gets below fileSDRootPath.
					InputStream srcin=getResources().getAssets().open(superFileName+"/"+fileName);
					String desFileName=fileSDRootPath+"/"+fileName;
					UpdateAppUtl.copyFile(srcin,desFileName,true);
					i++;
					ContentValues contentValues=new ContentValues();
					contentValues.put("file", fileName);
					contentValues.put("hash", hash);
					contentValues.put("v", 0);
					db.insert(contentValues);
					
					 final int current = i;
					 runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// i starts at 1 and grows after each copy, so after the last of
								// three files current is 4, equal to sum, and the dialog closes
								// instead of updating.
								if (current >= sum) {
									ProgressDialogUtl.dismiss();
								} else {
									ProgressDialogUtl.setMessage(current);
								}
							}
						});
			}
			bufferedReader.close();
			b=true;
		} catch (Exception e1) {
			b=false;
		}
		return b;
	}

	protected abstract void quickLogin(String flag);

	/**
	 * Sends Unity the string form of DatabaseManager.SelectAll as the body of a data_sucess
	 * message.
	 */
	public void updateInfoBasic() {
		DatabaseManager db=DatabaseManager.getIntence(ctx);
		sendMessageToUnityPlayer("data_sucess", db.SelectAll().toString());
	}

	protected abstract void showSocial();
	
	String baseUrl = "http://stats.example";

	/**
	 * 数据上报
	 * 
	 * @param step
	 */
	public void stepInfo(String step) {
		// Reports a startup step as a GET-style query posted to baseUrl. The query carries the
		// device id (telephony id, or ANDROID_ID when blank), the client time in milliseconds, the
		// URL-encoded app name, the step and the platform code. The response is only printed.
		HttpConnect c = new HttpConnect();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		if (deviceId == null || deviceId.trim().length() == 0) {
			deviceId = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		String time = System.currentTimeMillis() + "";
		String gameName = getString(R.string.app_name);

		String url = baseUrl + "?device_id=" + deviceId + "&client_time="
				+ time + "&game_name=" + URLEncoder.encode(gameName) + "&step="
				+ step + "&platformId=" + PLATFORM;
		System.out.println(url);
		c.post(url, new CallBack() {

			@Override
			public void callBack(String response) {
				System.out.println(response);
			}
		});
	}
	/**
	 * Builds the same report as stepInfo(String) and appends isupdate=1.
	 */
	public void stepInfo(String step,String name) {
		HttpConnect c = new HttpConnect();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		if (deviceId == null || deviceId.trim().length() == 0) {
			deviceId = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		String time = System.currentTimeMillis() + "";
		String gameName = getString(R.string.app_name);

		String url = baseUrl + "?device_id=" + deviceId + "&client_time="
				+ time + "&game_name=" + URLEncoder.encode(gameName) + "&step="
				+ step + "&platformId=" + PLATFORM+"&isupdate=1";
		System.out.println(url);
		c.post(url, new CallBack() {

			@Override
			public void callBack(String response) {
				System.out.println(response);
			}
		});
	}
	// 推送
	/**
	 * 
	 * @param serverIp
	 *            TYPE STRING : IP
	 * @param serverPort
	 *            Type string: Port
	 * @param userName
	 *            Type String: UserName
	 */
	protected void startudppush(String serverIp, String serverPort, String userName) {
		// Starts OnlineService with the server address, port and user name as string extras, plus
		// the activity class path and the START command.
		Intent startSrv = new Intent(this, OnlineService.class);
		startSrv.putExtra("serverIp", serverIp);
		startSrv.putExtra("serverPort", serverPort);
		startSrv.putExtra("userName", userName);
		startSrv.putExtra("path_activity", "com.ixnevio.gamecenter.GameCenterActivity");
		startSrv.putExtra("CMD", "START");
		startService(startSrv);
	}

}
