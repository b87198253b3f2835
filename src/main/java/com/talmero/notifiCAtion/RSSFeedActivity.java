/*
 * Downloads an RSS feed through RssService and lists its items. loadFeed checks for Wi-Fi or
 * mobile data, starts the service with feedReceiver, and blocks the screen with a dialog until the
 * result fills the list; without a network it shows a retry panel. Tapping an item opens
 * RSSItemActivity. The search icon returns to the screen named by the "From" extra, rebuilding the
 * chat extras when that screen is ChatActivity.
 */
package com.talmero.notifiCAtion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talmero.notifiCAtion.Services.TalmeroListTextView;
import com.talmero.notifiCAtion.Services.TalmeroTextView;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.UI.AdnoteActivity;
import com.talmero.notifiCAtion.UI.DisplayUsers;
import com.talmero.notifiCAtion.adapter.RssAdapter;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class RSSFeedActivity extends AdnoteActivity implements AdapterView.OnItemClickListener {
	private static String CLASS_TAG = RSSFeedActivity.class.getSimpleName();

	ListView rssListView;
	List<RssItem> rssItems;
	Dialog loadingDialog;

	TalmeroTextView shareTextView;
	ImageView searchIcon, taxCalendarIcon;

	Context context;
	ChatActivity chatActivity;
	/**
	 * Chat extras copied from the launching intent in onCreate. They are passed back to
	 * ChatActivity when the search icon returns there.
	 */
	String chatSenderMobile;
	String chatSenderName;
	String chatSenderRegId;
	String chatOwnRegId;
	TalmeroListTextView noRssText;
	LinearLayout noRssLayout;

	Button retryButton;

	AdView adView;
	LinearLayout adContainer;

	/**
	 * Value of the "From" extra; onClick compares it with "ChatActivity" and "DisplayUsers".
	 */
	String sourceActivity;
	/**
	 * The Handler is created while the activity is being constructed, so results are delivered on
	 * the main thread and may touch views. A null "items" list shows a toast. Either way the
	 * loading dialog goes, or the screen stays blocked behind it.
	 */
	private final ResultReceiver feedReceiver = new ResultReceiver(new Handler()) {
		@SuppressWarnings("unchecked")
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// This list also backs onItemClick, which indexes it by the tapped position.
			rssItems = (List<RssItem>) resultData.getSerializable("items");
			loadingDialog.dismiss();
			if (rssItems != null) {
				RssAdapter adapter = new RssAdapter(context, rssItems);
				rssListView.setAdapter(adapter);
			} else {
				Toast.makeText(getApplicationContext(),
						"An error occured while downloading the rss feed.",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The receiver travels to the service as an intent extra; the service replies through it, and
	 * onReceiveResult runs on the main thread.
	 */
	private void startRssService() {
		Intent intent = new Intent(this, RssService.class);
		intent.putExtra("receiver", feedReceiver);
		startService(intent);
	}

	/**
	 * The service is started before the dialog exists. This works because the result is posted to
	 * the main thread, where this method is running, so it can only arrive after loadingDialog is
	 * assigned and shown. On retry, the no-network panel is hidden first.
	 */
	public void loadFeed(){		

		if(isNetworkAvailable()){
			noRssLayout.setVisibility(View.GONE);
			noRssText.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			startRssService();
			// Not cancellable by back press or outside touch. It is dismissed when the service's
			// result arrives.
			loadingDialog = new Dialog(context, R.style.talmeroDialogStyle);
			loadingDialog.setContentView(R.layout.progressbar_round);
			TalmeroTextView loadingText = (TalmeroTextView) loadingDialog.findViewById(R.id.loading);
			loadingText.setText("Loading... ");	
			loadingDialog.setCancelable(false);		
			loadingDialog.setCanceledOnTouchOutside(false);									
			loadingDialog.show();
		}
		else{
			noRssLayout.setVisibility(View.VISIBLE);
			noRssText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
		}

	}

	public void shareApp(Context context){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "notifiCAtion CA Messenger mobile app");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, AdnoteActivity.shareMessage);
		startActivity(Intent.createChooser(sharingIntent, "Share notifiCAtion via"));
	}

	/**
	 * Only Wi-Fi or mobile counts. A connected network of any other type, such as ethernet,
	 * returns false and shows the retry panel.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * Finishes and plays the right-slide exit animation instead of the default back transition.
	 */
	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
	}
	@Override
	public void onClick(View v) {
		// super handles clicks on views owned by the base activity before the cases below.
		super.onClick(v);		
		switch (v.getId()) {		
		case R.id.iv_taxCalendar:
			Intent i = new Intent(this, TaxCalendarAcivity.class);
			i.putExtra("FROM", "RSSFeedActivity");
			startActivity(i);
			overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
			break;
		case R.id.tv_share:
			shareApp(context);
			break;
		// Search icon: reopens the screen named in sourceActivity, then finishes. For any other
		// value it only finishes.
		case R.id.iv_search:
			Intent nextActivity;
			if(sourceActivity.equals("ChatActivity")){
				nextActivity = new Intent(this, ChatActivity.class);
				nextActivity.putExtra(GcmUserDao.MOBILE,chatSenderMobile);
				nextActivity.putExtra(GcmUserDao.DISPLAY_NAME, chatSenderName);
				nextActivity.putExtra(ChatActivity.SENDER_REG_ID,chatSenderRegId);
				nextActivity.putExtra(ChatActivity.OWN_REG_ID,chatOwnRegId);
				startActivity(nextActivity);
			}
			else if(sourceActivity.equals("DisplayUsers")){
				nextActivity = new Intent(this, DisplayUsers.class);
				startActivity(nextActivity);
			}
			finish();
			overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
			break;
		case R.id.bt_retry:
			loadFeed();
			break;
		}



	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rssfeed_activity);
		context = this;
		Intent intent = getIntent();
		sourceActivity = intent.getStringExtra("From");

		//Adding the advertisement
		adContainer=(LinearLayout)findViewById(R.id.ll_adMob);
		// The ad is requested only when connected; otherwise its container is hidden.
		if(NetworkUtils.isConnected(context)){
			adView = (AdView) findViewById(R.id.adMob);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);}
		else{
			adContainer.setVisibility(View.GONE);
		}


		Typeface boldFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/ButterUnsalted.ttf");

		rssListView = (ListView) findViewById(R.id.lv_rssFeed);

		taxCalendarIcon = (ImageView) findViewById(R.id.iv_taxCalendar);
		taxCalendarIcon.setOnClickListener(this);

		noRssText = (TalmeroListTextView) findViewById(R.id.tv_noRSSText);
		retryButton = (Button) findViewById(R.id.bt_retry);
		noRssLayout = (LinearLayout) findViewById(R.id.ll_NoRSS);
		retryButton.setTypeface(boldFont);
		retryButton.setOnClickListener(this);

		// chat
		chatActivity = new ChatActivity();
		chatSenderMobile = getIntent().getStringExtra(GcmUserDao.MOBILE);
		chatSenderName = getIntent().getStringExtra(GcmUserDao.DISPLAY_NAME);
		chatSenderRegId = getIntent().getStringExtra(ChatActivity.SENDER_REG_ID);
		chatOwnRegId = getIntent().getStringExtra(ChatActivity.OWN_REG_ID);
		// chat
		shareTextView = (TalmeroTextView) findViewById(R.id.tv_share);
		shareTextView.setText("Share App");
		shareTextView.setOnClickListener(this);

		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);

		// headerTitle and coBrandIcon are not declared here; they come from AdnoteActivity.
		headerTitle.setText("notifiCAtion");
		coBrandIcon.setVisibility(View.GONE);
		rssListView.setOnItemClickListener(this);

		// Runs last because loadFeed touches the retry views found above.
		loadFeed();		


	}


	@Override
	public void onItemClick(AdapterView<?> parentView, View clickedView,
			int position, long id) {

		// position maps straight onto rssItems, the same list given to RssAdapter.
		String rssItemLink = rssItems.get(position).getLink();
		String rssItemTitle = rssItems.get(position).getTitle();

		Intent rssItemIntent = new Intent(this, RSSItemActivity.class);
		rssItemIntent.putExtra("Title",rssItemTitle);
		rssItemIntent.putExtra("Link",rssItemLink);
		startActivity(rssItemIntent);
		overridePendingTransition(R.anim.left_enter, R.anim.left_exit);


	}
	/**
	 * These lifecycle overrides only delegate to the base class.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}		

}
