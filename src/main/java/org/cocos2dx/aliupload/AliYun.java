package org.cocos2dx.aliupload;

import android.content.Context;
import android.os.Handler;

import com.pelvenex.sdk.ConfigAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads files to the server's "oss/" path under a key. The listener hears on the main thread
 * with the key and the stored path the server answers, or null when the upload fails.
 */
public class AliYun {
	private Handler mHandler = null;
	private AliYunListener mListener = null;

	public void init(Context context, AliYunListener listener) {
		mHandler = new Handler(context.getMainLooper());
		mListener = listener;
	}

	public void upload(final File file, final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String path = put(file, ConfigAgent.getInstance().getUrl("oss/" + key, false));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onUploadResult(key, path);
					}
				});
			}
		}).start();
	}

	// Sends the file's bytes with PUT and gives back the answer's text, or null on any failure.
	private static String put(File file, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(file.length());
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			byte[] buf = new byte[8192];
			int n;
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream answer = conn.getInputStream();
			while ((n = answer.read(buf)) > 0)
				body.write(buf, 0, n);
			answer.close();
			String path = body.toString("UTF-8").trim();
			return path.isEmpty() ? null : path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
