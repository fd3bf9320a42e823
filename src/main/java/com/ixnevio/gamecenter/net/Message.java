/*
 * String keys that name platform events: login and authorisation results, server-list and platform
 * lookups, user data, payment outcomes and video recording results. Code that matches an event
 * compares the string value, not the constant's name. Editing a value therefore changes the key
 * that callers and receivers must agree on, while renaming a constant does not.
 */
package com.ixnevio.gamecenter.net;

public class Message {
	public static final String AUTH_LOGOUT = "auth_logout";
	public static final String AUTH_SUCCESS = "auth_sucess";
	public static final String AUTH_FAILED = "auth_failed";
	public static final String AUTH_CANCLE = "auth_cancle";
	public static final String AUTH_CHANGE = "auth_chage";
	public static final String AUTH_STATUS = "auth_status";
	public static final String GET_APP_INFO = "get_app_info";
	public static final String GET_PLATFORM_USERID_SUCCESS = "get_platform_userid_success";

	/**
	 * The blank line splits the keys into unlabelled groups. Two values may be equal only if the
	 * events they name are meant to be treated as the same.
	 */
	public static final String GET_SERVER_LIST_SUCCESS = "get_server_list_sucess";
	public static final String USER_FRIENDS = "user_friends";
	public static final String USER_SESSION_ID = "user_session";
	public static final String PAY_SUCCESS = "pay_sucess";
	public static final String PAY_FAILED = "pay_failed";
	public static final String PAY_GOODS_LIST = "pay_goods_list";
	public static final String PAY_GOODS_LIST_PRO = "pay_goods_list_pro";
	public static final String DATA_SUCCESS = "data_sucess";
	public static final String USER_INFO = "user_info";
	
	public static final String LOGIN_SUCCESS = "login_sucess";
	public static final String LOGIN_FAILED = "login_failed";
	public static final String LOGIN_CANCLE = "login_cancle";
	
	public static final String VEDIO_SUCCESS = "record_vedio_sucess";
	public static final String VEDIO_FAILED = "record_vedio_failed";
	//获取平台成功
	public static final String GET_PLATFORM_SUCCESS = "get_platform_success";
	//获取服务器列表失败
	public static final String GET_SERVER_LIST_FAILED = "get_server_list_failed";

}
