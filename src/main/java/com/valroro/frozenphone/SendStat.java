package com.valroro.frozenphone;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the launch stat: one HTTP GET to R.string.stat_url carrying the package name.
 */
public class SendStat {

	private final String url;

	public SendStat(Context context) {
		url = context.getString(R.string.stat_url) + "?app=" + context.getPackageName();
	}

	/**
	 * Sends the request off the main thread. A failure is ignored, so the app starts offline.
	 */
	public void requestData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {

				}
			}
		}).start();
	}
}
