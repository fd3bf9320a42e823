/*
 * Receives the response body, or an error text, from HttpConnect.post on that request's worker
 * thread.
 */
package com.ixnevio.gamecenter.net;

public interface CallBack {
	void callBack(String response);
}
