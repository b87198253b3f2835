/*
 * Exercises the news screen. Opening it starts RssService, which the test runs by hand and then
 * checks the feed rows, the item screen, the error toast when the server can't be reached, and the
 * retry panel when there is no network. runFeedService must follow openNews, because it consumes
 * the service intent that the screen queued.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class NewsTest extends AppTestSupport {

	/**
	 * Must match the toast text character for character.
	 */
	private static final String FEED_ERROR = "An error occured while downloading the rss feed.";

	@Test
	public void theNewsScreenListsTheFeedAndOpensAnItem() {
		RSSFeedActivity news = openNews();
		runFeedService();

		assertFalse(news.loadingDialog.isShowing());
		ListView list = news.findViewById(R.id.lv_rssFeed);
		ListAdapter items = list.getAdapter();
		assertEquals(3, items.getCount());
		assertEquals("Filing deadline for income tax returns extended by two weeks", row(list, 0, R.id.tv_rssTitle));
		assertEquals("livemint.com", row(list, 0, R.id.tv_rssSource));
		assertEquals("NDTV.com", row(list, 1, R.id.tv_rssSource));
		assertEquals("moneycontrol.com", row(list, 2, R.id.tv_rssSource));

		// Clicking row 1 must put that row's link in the "Link" extra, which RSSItemActivity then
		// shows in its title view and loads into its WebView.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(RSSItemActivity.class.getName(), open.getComponent().getClassName());
		String link = "https://www.ndtv.com/business/gst-simpler-returns-example";
		assertEquals(link, open.getStringExtra("Link"));
		RSSItemActivity item = Robolectric.buildActivity(RSSItemActivity.class, open).setup().get();
		assertEquals("GST council proposes simpler return forms for small businesses",
				((TextView) item.findViewById(R.id.tv_rssItemTitle)).getText().toString());
		assertEquals(link, shadowOf((WebView) item.findViewById(R.id.wv_rssItem)).getLastLoadedUrl());
	}

	@Test
	public void anUnreachableFeedShowsTheErrorAndNoNetworkShowsRetry() throws IOException {
		// Pointing notification.server at a closed local port makes the feed request fail, so the
		// service reports FEED_ERROR, hides the loading dialog and never sets an adapter.
		System.setProperty("notification.server", "http://127.0.0.1:" + closedPort());
		RSSFeedActivity news = openNews();
		runFeedService();
		assertEquals(FEED_ERROR, ShadowToast.getTextOfLatestToast());
		assertFalse(news.loadingDialog.isShowing());
		assertNull(((ListView) news.findViewById(R.id.lv_rssFeed)).getAdapter());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen treat the device as offline: no service intent is
		// queued and the no-feed panel with its retry button is shown.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		RSSFeedActivity offline = openNews();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_NoRSS).getVisibility());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.bt_retry).getVisibility());
	}

	private RSSFeedActivity openNews() {
		Intent intent = new Intent(app, RSSFeedActivity.class).putExtra("From", "DisplayUsers");
		return Robolectric.buildActivity(RSSFeedActivity.class, intent).setup().get();
	}

	/** Runs the RssService the screen started, as the system would on its worker thread. */
	private void runFeedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RssService.class.getName(), started.getComponent().getClassName());
		// The service is only created, not started, so onHandleIntent runs synchronously on the
		// test thread with the intent the screen queued.
		Robolectric.buildService(RssService.class, started).create().get().onHandleIntent(started);
		// Idling the main looper delivers what the service posted back, such as the adapter or the
		// toast, before the assertions read it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(ListView list, int position, int viewId) {
		// A null convertView forces a freshly inflated row, so the text read belongs to that
		// position alone.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
	}
}
