/*
 * Runs on the IntentService worker thread. It downloads the feed with OkHttp from the app server's
 * RSS path and parses a successful body with RssParser. Whatever happens, it sends exactly one
 * result to the caller's ResultReceiver.
 */
package com.talmero.notifiCAtion;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talmero.notifiCAtion.Services.ServiceConstants;

import java.io.Serializable;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the news feed and sends its items back to the "receiver" ResultReceiver under "items".
 * When the fetch or the parse fails, the result carries no list.
 */
public class RssService extends IntentService {
	private static String TAG = RssService.class.getSimpleName();

	public RssService() {
		super("RssService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The list stays null unless the response succeeds and the parse returns, so any failure
		// reaches the receiver as a null items entry.
		List<RssItem> rssItems = null;
		try {
			Request request = new Request.Builder()
					.url(ServiceConstants.server(ServiceConstants.APP_SERVER) + ServiceConstants.RSS_PATH)
					.build();
			Response response = new OkHttpClient().newCall(request).execute();
			if (response.isSuccessful()) {
				rssItems = new RssParser().parse(response.body().byteStream());
			}
			// Closing the response frees its connection. It is reached only when nothing threw
			// before it.
			response.close();
		} catch (Exception e) {
			Log.v(TAG, "Feed not read: " + e);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("items", (Serializable) rssItems);
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		// Result code 0 is sent in every case, so the caller tells success from failure only by
		// whether items holds a list.
		receiver.send(0, bundle);
	}
}
