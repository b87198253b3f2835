/*
 * Shows eight auto-download checkboxes, one for each media kind (documents, images, audio, video)
 * on mobile data and on Wi-Fi, and keeps them in step with the dl_settings table. onCreate sets up
 * and styles the views, then calls buildSettingItems, which reads each flag through
 * DownloadSettings by network type and file type id. Toggling a box writes nothing. The checked
 * states are written back only when onBackPressed runs with the drawer closed: saveAll groups the
 * boxes by network and passes each group to saveSettings, which issues one UPDATE per box.
 */
package com.talmero.notifiCAtion.UI;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.Services.DatabaseHelper;
import com.talmero.notifiCAtion.Services.Logger;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.database.DownloadSettings;
import com.talmero.notifiCAtion.database.FileTypes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Activity for selecting Automatic download options
 * for Mobile Network and WiFi.
 * 
 * Change in the Settings will make the changes into the database dl_settings
 * table
 */
public class DownloadSelection extends AdnoteActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = DownloadSelection.class.getSimpleName();
	private Context context;
	/**
	 * Opened lazily by the first saveSettings call and then reused, including for the second call
	 * made by the same saveAll.
	 */
	private SQLiteDatabase database;

	CheckBox imagesMobile, audioMobile, videoMobile, docsMobile;
	CheckBox imagesWifi, audioWifi, videoWifi, docsWifi;

	LinearLayout adContainer;
	AdView adView;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}

	// On Create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headerTitle.setText("Media");
		coBrandIcon.setVisibility(View.GONE);

		setContentView(R.layout.activity_auto_down_options);
		context = this;

		adContainer = (LinearLayout) findViewById(R.id.ll_adMob);
		// The ad is requested only when a connection is present; offline, the whole ad container
		// is hidden so it leaves no empty space.
		if (NetworkUtils.isConnected(context)) {
			adView = (AdView) findViewById(R.id.adMob);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
            adContainer.setVisibility(View.GONE);
        }

		imagesMobile = (CheckBox) findViewById(R.id.cb_images_Mobile);
		audioMobile = (CheckBox) findViewById(R.id.cb_audio_Mobile);
		videoMobile = (CheckBox) findViewById(R.id.cb_video_Mobile);
		docsMobile = (CheckBox) findViewById(R.id.cb_docs_Mobile);

		imagesWifi   = (CheckBox) findViewById(R.id.cb_images_WiFi);
		audioWifi  	 = (CheckBox) findViewById(R.id.cb_audio_WiFi);
		videoWifi    = (CheckBox) findViewById(R.id.cb_video_WiFi);
		docsWifi     = (CheckBox) findViewById(R.id.cb_docs_WiFi);

		// A single font loaded from the app assets is shared by all eight boxes.
		Typeface profileFont = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/ButterUnsalted.ttf");

		imagesMobile.setTypeface(profileFont);
		audioMobile.setTypeface(profileFont);
		videoMobile.setTypeface(profileFont);
		docsMobile.setTypeface(profileFont);

		imagesWifi.setTypeface(profileFont);
		audioWifi.setTypeface(profileFont);
		videoWifi.setTypeface(profileFont);
		docsWifi.setTypeface(profileFont);

		/** XhdPi */
		float scale = context.getResources().getDisplayMetrics().density;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		// Only screens that report exactly the extra-high density bucket get the wider inset;
		// every other density keeps the padding from the layout.
		if (density == DisplayMetrics.DENSITY_XHIGH && density != DisplayMetrics.DENSITY_HIGH && density != DisplayMetrics.DENSITY_MEDIUM && density != DisplayMetrics.DENSITY_LOW) {
			// The extra left inset is 10 dp converted to pixels and rounded: at extra-high density
			// the scale is 2.0, so 10 * 2.0 + 0.5 = 20.5, which truncates to 20 px and is added to
			// each box's existing left padding.
			int padding = (int) (10 * scale + 0.5f);

			/** Mobile Network */
			imagesMobile.setPadding(imagesMobile.getPaddingLeft() + padding,
					imagesMobile.getPaddingTop(),
					imagesMobile.getPaddingRight(),
					imagesMobile.getPaddingBottom());
			audioMobile.setPadding(audioMobile.getPaddingLeft() + padding,
					audioMobile.getPaddingTop(), audioMobile.getPaddingRight(),
					audioMobile.getPaddingBottom());
			videoMobile.setPadding(videoMobile.getPaddingLeft() + padding,
					videoMobile.getPaddingTop(), videoMobile.getPaddingRight(),
					videoMobile.getPaddingBottom());
			docsMobile.setPadding(docsMobile.getPaddingLeft() + padding,
					docsMobile.getPaddingTop(), docsMobile.getPaddingRight(),
					docsMobile.getPaddingBottom());

			/** WiFi */
			imagesWifi.setPadding(imagesWifi.getPaddingLeft() + padding,
					imagesWifi.getPaddingTop(), imagesWifi.getPaddingRight(),
					imagesWifi.getPaddingBottom());
			audioWifi.setPadding(audioWifi.getPaddingLeft() + padding,
					audioWifi.getPaddingTop(), audioWifi.getPaddingRight(),
					audioWifi.getPaddingBottom());
			videoWifi.setPadding(videoWifi.getPaddingLeft() + padding,
					videoWifi.getPaddingTop(), videoWifi.getPaddingRight(),
					audioWifi.getPaddingBottom());
			docsWifi.setPadding(docsWifi.getPaddingLeft() + padding,
					docsWifi.getPaddingTop(), docsWifi.getPaddingRight(),
					docsWifi.getPaddingBottom());
		}

		// Must run after the findViewById calls above, because it sets the checked state on these
		// fields.
		buildSettingItems();
	}

	// Load the saved settings into the checkboxes
	private void buildSettingItems() {

		// Each lookup pairs a network constant with a file type id: id 1 is documents, 2 images, 3
		// audio and 4 video. saveAll builds its arrays in the same order.
		DownloadSettings downloadSettings = new DownloadSettings(context);

		/* network_type = 1, file_type_id = 1 */
		boolean mobileDocs = downloadSettings.isAutoDownloadEnabled(
				NetworkUtils.TYPE_MOBILE, 1);
		docsMobile.setChecked(mobileDocs);

		/* network_type = 1, file_type_id = 2 */
		boolean mobileImages = downloadSettings.isAutoDownloadEnabled(
				NetworkUtils.TYPE_MOBILE, 2);
		imagesMobile.setChecked(mobileImages);

		/* network_type = 1, file_type_id = 3 */
		boolean mobileAudios = downloadSettings.isAutoDownloadEnabled(
				NetworkUtils.TYPE_MOBILE, 3);
		audioMobile.setChecked(mobileAudios);

		/* network_type = 1, file_type_id = 4 */
		boolean mobileVideos = downloadSettings.isAutoDownloadEnabled(
				NetworkUtils.TYPE_MOBILE, 4);
		videoMobile.setChecked(mobileVideos);

		/* network_type = 2, file_type_id = 1 */
		boolean wifiDocs = downloadSettings.isAutoDownloadEnabled(
				NetworkUtils.TYPE_WIFI, 1);
		docsWifi.setChecked(wifiDocs);

		/* network_type = 2, file_type_id = 2 */
		boolean wifiImages = downloadSettings.isAutoDownloadEnabled(
				NetworkUtils.TYPE_WIFI, 2);
		imagesWifi.setChecked(wifiImages);

		/* network_type = 2, file_type_id = 3 */
		boolean wifiAudios = downloadSettings.isAutoDownloadEnabled(
				NetworkUtils.TYPE_WIFI, 3);
		audioWifi.setChecked(wifiAudios);

		/* network_type = 2, file_type_id = 4 */
		boolean wifiVideos = downloadSettings.isAutoDownloadEnabled(
				NetworkUtils.TYPE_WIFI, 4);
		videoWifi.setChecked(wifiVideos);


	}

	/**
	 * Saves the auto download flag of each checkbox into the dl_settings
	 * table
	 * 
	 * @param networkType
	 *            network_type = 1(for Mobile) and 2(for Wi-Fi)
	 * */
	private void saveSettings(int networkType, CheckBox[] deviceSettings) {
		if (this.database == null) {
			this.database = DatabaseHelper.getInstance(this.context)
					.getWritableDatabase();
		}

		// Box i is saved under fileTypeIds[i], so the caller's array must list the boxes in the
		// same order as these ids and must not be longer than this array, or the index goes out of
		// bounds.
		int fileTypeIds[] = FileTypes.getDefaultTypeIds();

		ContentValues values = new ContentValues();

		for (int i = 0; i < deviceSettings.length; i++) {
			// Each box becomes a one-character flag, Y when checked and N otherwise. For example,
			// a checked image box on mobile sets auto_dl to 'Y' on the row with network_type
			// TYPE_MOBILE and the image file type id.
			String isChecked = "N";
			if (deviceSettings[i].isChecked()) {
				isChecked = "Y";
			}
			values.put("auto_dl", isChecked);

			// Only existing rows change; if no row matches a network and file type pair, the
			// statement affects nothing and no row is added.
			String sql = " UPDATE dl_settings SET auto_dl = '"
					+ isChecked + "'" + " WHERE network_type = " + networkType
					+ " AND file_type_id = " + fileTypeIds[i];

			Logger.log(TAG, "Update Sql: " + sql);

			this.database.execSQL(sql);

		}
	}

	/**
	 * On Back Press
	 * 
	 * 1. Saves device mobile data settings 2. Saves device Wifi settings
	 * 
	 */
	private void saveAll() {
		// Both arrays follow the documents, images, audio, video order that buildSettingItems uses
		// for file type ids 1 to 4.
		CheckBox mobileDlSettings[] = new CheckBox[4];
		CheckBox wifiDlSettings[] = new CheckBox[4];

		mobileDlSettings[0] = docsMobile;
		mobileDlSettings[1] = imagesMobile;
		mobileDlSettings[2] = audioMobile;
		mobileDlSettings[3] = videoMobile;

		saveSettings(NetworkUtils.TYPE_MOBILE, mobileDlSettings);

		wifiDlSettings[0] = docsWifi;
		wifiDlSettings[1] = imagesWifi;
		wifiDlSettings[2] = audioWifi;
		wifiDlSettings[3] = videoWifi;
		saveSettings(NetworkUtils.TYPE_WIFI, wifiDlSettings);
	}
	
	@Override
	public void onBackPressed() {
		// With the side drawer open, Back only closes it and saves nothing. Otherwise the settings
		// are written before the screen finishes; this is the only place in this class where they
		// are saved.
		if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(slideDrawer);
		} else {
			saveAll();
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
