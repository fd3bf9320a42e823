/*
 * File and dialog helpers for updating: downloading a URL to a path, reading and writing a saved
 * version text, copying a stream into a file whose folders are created first, and showing a
 * confirm-only alert. Everything except networkError runs synchronously on the calling thread.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppUtl {

	/**
	 * 下载 url 到 path（建好所在文件夹），在调用的线程中进行
	 * 
	 * @return 下载成功为 true
	 */
	public static boolean downfile(Activity activity, String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Any status other than 200, including redirects, counts as failure without reading the
		// body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return false;
		}
		// An existing file at path is overwritten; IO errors while copying propagate to the
		// caller.
		copyFile(conn.getInputStream(), path, true);
		return true;
	}

	/** 读取保存的版本号，没有时为 "" */
	public static String readSaveVer(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			// Only the first line is read and trimmed, so a file that is empty or has just a
			// newline also gives "".
			String ver = br.readLine();
			br.close();
			return ver == null ? "" : ver.trim();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void writeSaveVer(String path, String ver) {
		writeSaveUpdata(path, ver);
	}

	/**
	 * Replaces the file with the UTF-8 text; failures are only logged.
	 */
	public static void writeSaveUpdata(String path, String text) {
		try {
			copyFile(new java.io.ByteArrayInputStream(text.getBytes("UTF-8")), path, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把 in 写入 path，建好所在文件夹；cover 为 false 时不覆盖已有的文件
	 */
	public static void copyFile(InputStream in, String path, boolean cover) throws IOException {
		File file = new File(path);
		// When the file exists and cover is false, the input is closed without being read.
		if (file.exists() && !cover) {
			in.close();
			return;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// Creates any missing parent folders, so a deep path such as a/b/c.txt works on a
			// fresh directory.
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
	}

	/** 提示框，点“确定”时调用 listener（可为 null） */
	public static void networkError(Activity activity, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage(message);
		// Not cancelable, so only the button closes it; with a null listener the button just
		// dismisses.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", listener);
		builder.show();
	}
}
