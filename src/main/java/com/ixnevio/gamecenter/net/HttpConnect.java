/*
 * Sends HTTP POST requests without a body on a new thread and hands the decoded response, or an
 * error text, to a callback on that same thread.
 */
package com.ixnevio.gamecenter.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnect {

	/**
	 * 在新线程中以 POST 请求 url，并在该线程中把响应体交给 callBack；
	 * 失败时交出的不是 JSON，调用方按各自的出错流程处理。
	 */
	public void post(final String url, final CallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					// Opening and closing the output stream right away sends the POST with an
					// empty body.
					conn.getOutputStream().close();
					// For error status codes this throws, so such responses take the error path.
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					// Decoding once at the end keeps multi-byte UTF-8 characters that span two
					// 4096-byte reads intact.
					response = out.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					response = "error:" + e;
				}
				// Called on the "http" thread, never the UI thread, so callers must switch threads
				// before touching views.
				callBack.callBack(response);
			}
		}, "http").start();
	}
}
